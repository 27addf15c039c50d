/*
 * init reads the authority from the entry's config and onStartRegisterProxy does the swap. It
 * reaches the process's ActivityThread by reflection and, while holding the provider map's lock,
 * replaces mProvider in each record whose mNames holds the authority with a proxy. Each proxy's
 * ProviderHookHandler wraps that record's original provider, and all of them share one
 * AuditHookHandler. The method returns true when at least one record was swapped.
 */
package com.misarel.everisk.checkers.servicePrority.hook.provider;

import android.text.TextUtils;

import com.misarel.everisk.checkers.servicePrority.handler.AuditHookHandler;
import com.misarel.everisk.checkers.servicePrority.handler.provider.ProviderHookHandler;
import com.misarel.everisk.checkers.servicePrority.hook.base.BaseHookEntry;
import com.misarel.everisk.checkers.servicePrority.hook.factory.HookType;
import com.misarel.everisk.checkers.servicePrority.impl.ServiceProxyManager;
import com.misarel.everisk.util.EveriskLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hook entry that swaps the IContentProvider this process holds for an authority, in
 * ActivityThread's provider map, for a proxy that audits calls made through it. The proxy is
 * recorded under the authority.
 */
public class ProviderHookEntry extends BaseHookEntry {
	private static final String PROVIDER_INTERFACE = "android.content.IContentProvider";
	private String mAuthority;

	public ProviderHookEntry(HookType hookType) {
		super(hookType);
	}

	@Override
	public void init(JSONObject json) {
		super.init(json);
		if (json != null) {
			// optString gives "" for a missing key, which onStartRegisterProxy treats as nothing
			// to hook.
			mAuthority = json.optString("authority");
		}
	}

	@Override
	protected boolean onStartRegisterProxy() {
		try {
			if (TextUtils.isEmpty(mAuthority)) {
				return false;
			}
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Method current = activityThreadClass.getDeclaredMethod("currentActivityThread");
			current.setAccessible(true);
			Field mapField = activityThreadClass.getDeclaredField("mProviderMap");
			mapField.setAccessible(true);
			// currentActivityThread is static, hence invoke(null); if a method or field is not
			// found under these names, the exception is logged and false is returned.
			Map<?, ?> providerMap = (Map<?, ?>) mapField.get(current.invoke(null));
			if (providerMap == null) {
				return false;
			}
			Class<?> interfaceClass = Class.forName(PROVIDER_INTERFACE);
			boolean hooked = false;
			// Held while iterating, so the record fields are read and set under the map's own
			// monitor.
			synchronized (providerMap) {
				for (Object record : providerMap.values()) {
					Field namesField = record.getClass().getDeclaredField("mNames");
					Field providerField = record.getClass().getDeclaredField("mProvider");
					namesField.setAccessible(true);
					providerField.setAccessible(true);
					String[] names = (String[]) namesField.get(record);
					Object origin = providerField.get(record);
					// A record without names or provider, or one for other authorities, is
					// skipped; if none matches, false is returned.
					if (names == null || origin == null || !Arrays.asList(names).contains(mAuthority)) {
						continue;
					}
					// Created on the first match and then reused, so every record swapped by this
					// entry reports through the same audit handler.
					if (mAuditHookHandler == null) {
						mAuditHookHandler = new AuditHookHandler(this);
					}
					Object proxy = Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[] { interfaceClass },
							new ProviderHookHandler(origin, mAuditHookHandler));
					providerField.set(record, proxy);
					// Called once per matching record, each time with a new proxy under the same
					// authority.
					ServiceProxyManager.getInstance().putServiceProxyObject(mAuthority, proxy);
					hooked = true;
				}
			}
			return hooked;
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		return false;
	}
}
