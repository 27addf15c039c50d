/*
 * Serves as a proxy handler that only reports calls and never forwards them. When a called
 * method's name is among the hook entry's monitored methods, each registered non-null listener
 * receives the entry, the method and the arguments. Listeners are added or cleared through the
 * public methods.
 */
package com.misarel.everisk.checkers.servicePrority.handler;

import com.misarel.everisk.checkers.servicePrority.hook.base.IHookEntry;
import com.misarel.everisk.util.EveriskLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AuditHookHandler implements InvocationHandler {
	private List<OnAuditHookListener> mOnAuditHookListeners = new ArrayList<OnAuditHookListener>();
	private IHookEntry mHookEntry;

	public AuditHookHandler(IHookEntry hookEntry) {
		mHookEntry = hookEntry;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args){
		if (mHookEntry != null) {
			invokeHandle(method, args);
		}
		// Always returns null, with or without a hook entry.
		return null;
	}

	/**
	 * 各钩子项目接口被调用处理
	 * 
	 * @param method
	 * @param args
	 */
	private void invokeHandle(Method method, Object[] args) {
		try {
			String methodName = method.getName();
			boolean isMonitor = PutInMsgHandler.isMonitorMethod(mHookEntry.getMonitorMethods(), methodName);
			if (isMonitor && mOnAuditHookListeners != null && (!mOnAuditHookListeners.isEmpty())) {
				for (OnAuditHookListener listener : mOnAuditHookListeners) {
					if (listener != null) {
						listener.onAuditHookHandle(mHookEntry, method, args);
					}
				}
			}
		} catch (SecurityException e) {
			// Security exceptions reach the proxy caller. Any other failure, including one thrown
			// by a listener, is only logged, and listeners after the failing one are not notified.
			throw e;
		} catch (Exception e) {
			EveriskLog.e(e);
		}
	}

	public void addOnAuditHookListeners(OnAuditHookListener onAuditHookListener) {
		// A null listener is ignored rather than stored.
		if (onAuditHookListener != null) {
			mOnAuditHookListeners.add(onAuditHookListener);
		}
	}

	public void clearAuditHookListeners() {
		mOnAuditHookListeners.clear();
	}
}
