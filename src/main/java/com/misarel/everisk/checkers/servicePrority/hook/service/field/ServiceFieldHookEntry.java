/*
 * Replaces a static field that holds a system service object with a dynamic proxy that implements
 * the configured service interface. init reads class_name and field_name here and
 * service_interface in the superclass, and it must run before registration, because empty names
 * make onStartRegisterProxy return false. Registration reads the field's current object, wraps it
 * in a ServiceFieldHookHandler together with a new AuditHookHandler, writes the proxy back into
 * the field and records it with ServiceProxyManager under the field name.
 */
package com.misarel.everisk.checkers.servicePrority.hook.service.field;

import android.text.TextUtils;

import com.misarel.everisk.checkers.servicePrority.handler.AuditHookHandler;
import com.misarel.everisk.checkers.servicePrority.handler.service.field.ServiceFieldHookHandler;
import com.misarel.everisk.checkers.servicePrority.hook.factory.HookType;
import com.misarel.everisk.checkers.servicePrority.hook.service.BaseServiceHookEntry;
import com.misarel.everisk.checkers.servicePrority.impl.ServiceProxyManager;
import com.misarel.everisk.util.EveriskLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

/**
 * Hook entry that swaps a static field holding a service interface, such as
 * ActivityThread.sPackageManager, for a proxy that audits calls made through it. The proxy is
 * recorded under the field's name.
 */
public class ServiceFieldHookEntry extends BaseServiceHookEntry {
	private String mClassName;
	private String mFieldName;

	public ServiceFieldHookEntry(HookType hookType) {
		super(hookType);
	}

	@Override
	public void init(JSONObject json) {
		super.init(json);
		if (json != null) {
			mClassName = json.optString("class_name");
			mFieldName = json.optString("field_name");
		}
	}

	@Override
	protected boolean onStartRegisterProxy() {
		try {
			// optString gives "" for a missing key, so an incomplete config stops here instead of
			// failing in reflection.
			if (TextUtils.isEmpty(mClassName) || TextUtils.isEmpty(mFieldName) || TextUtils.isEmpty(mServiceInterface)) {
				return false;
			}
			Field field = Class.forName(mClassName).getDeclaredField(mFieldName);
			field.setAccessible(true);
			// The null receiver only works for a static field; an instance field throws, which is
			// caught below and gives false.
			Object origin = field.get(null);
			// Without an original object the proxy would have nothing to delegate to, so nothing
			// is installed.
			if (origin == null) {
				return false;
			}
			mAuditHookHandler = new AuditHookHandler(this);
			Class<?> interfaceClass = Class.forName(mServiceInterface);
			Object proxy = Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[] { interfaceClass },
					new ServiceFieldHookHandler(origin, mAuditHookHandler));
			// If the field's declared type cannot hold the proxy, set throws and the field keeps
			// its original object.
			field.set(null, proxy);
			// Recorded only after the swap succeeds, so a failed hook leaves no entry.
			ServiceProxyManager.getInstance().putServiceProxyObject(mFieldName, proxy);
			return true;
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		return false;
	}
}
