package com.misarel.everisk.checkers.servicePrority.hook.service;

import com.misarel.everisk.checkers.servicePrority.hook.base.BaseHookEntry;
import com.misarel.everisk.checkers.servicePrority.hook.factory.HookType;

import org.json.JSONObject;

/**
 * Base of the hooks on a system service, holding the service's AIDL interface name, e.g.
 * "android.content.pm.IPackageManager".
 */
public abstract class BaseServiceHookEntry extends BaseHookEntry {
	protected String mServiceInterface;

	public BaseServiceHookEntry(HookType hookType) {
		super(hookType);
	}

	@Override
	public void init(JSONObject json) {
		super.init(json);
		if (json != null) {
			mServiceInterface = json.optString("service_interface");
		}
	}
}
