/*
 * Swaps a named system service's binder in this process for a dynamic proxy whose calls are
 * audited. init must run first to set the service name from the policy JSON. onStartRegisterProxy
 * then wraps the real binder and publishes the proxy through ServiceProxyManager.
 */
package com.misarel.everisk.checkers.servicePrority.hook.service.interfaces;

import android.os.IBinder;
import android.text.TextUtils;

import com.misarel.everisk.checkers.servicePrority.handler.AuditHookHandler;
import com.misarel.everisk.checkers.servicePrority.handler.service.interfaces.ServiceInterfaceAuditHandler;
import com.misarel.everisk.checkers.servicePrority.handler.service.interfaces.ServiceInterfaceHookHandler;
import com.misarel.everisk.checkers.servicePrority.hook.factory.HookType;
import com.misarel.everisk.checkers.servicePrority.hook.service.BaseServiceHookEntry;
import com.misarel.everisk.checkers.servicePrority.impl.ServiceProxyManager;
import com.misarel.everisk.util.EveriskLog;

import java.lang.reflect.Proxy;

import org.json.JSONObject;

public class ServiceInterfaceHookEntry extends BaseServiceHookEntry {
	public String mServiceSysName;

	public ServiceInterfaceHookEntry(HookType hookType) {
		super(hookType);
	}

	@Override
	public void init(JSONObject jsonObj) {
		super.init(jsonObj);
		try {
			if (jsonObj != null) {
				// optString yields an empty string when the key is absent, so a missing name makes
				// the later lookup fail and registration return false.
				mServiceSysName = jsonObj.optString("service_sys_name");
			}
		} catch (Exception e) {
			EveriskLog.e(e);
		}
	}

	public String getServiceSysName() {
		return mServiceSysName;
	}

	@Override
	public boolean onStartRegisterProxy() {
		boolean ret = true;
		try {
			IBinder rawBinder = ServiceProxyManager.getService(mServiceSysName);
			// Both the live binder and the inherited interface name are required; otherwise
			// nothing is replaced and false is returned.
			if (rawBinder != null && !TextUtils.isEmpty(mServiceInterface)) {
				mAuditHookHandler = new AuditHookHandler(this);

				ServiceInterfaceAuditHandler auditHandler = new ServiceInterfaceAuditHandler(rawBinder,
						mAuditHookHandler);
				// The proxy implements every interface of the real binder's class, so it can stand
				// in wherever that binder was cached.
				IBinder clone = (IBinder) Proxy.newProxyInstance(rawBinder.getClass().getClassLoader(),
						rawBinder.getClass().getInterfaces(), new ServiceInterfaceHookHandler(rawBinder,
								mServiceInterface, true, auditHandler));

				// Set after creation because the audit handler is built before the proxy it must
				// point back to.
				auditHandler.setProxyBinder(clone);

				ServiceProxyManager.setService(mServiceSysName, clone);
				ServiceProxyManager.getInstance().putServiceProxyObject(mServiceSysName, clone);
			} else {
				ret = false;
			}
		} catch (Exception e) {
			EveriskLog.e(e);
			ret = false;
		}
		return ret;
	}

}
