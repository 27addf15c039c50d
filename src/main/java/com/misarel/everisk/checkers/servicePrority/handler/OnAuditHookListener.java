package com.misarel.everisk.checkers.servicePrority.handler;

import com.misarel.everisk.checkers.servicePrority.hook.base.IHookEntry;

import java.lang.reflect.Method;

public interface OnAuditHookListener {
	/**
	 * 被监控的钩子方法被调用时回调
	 * @param hookEntry
	 * @param method
	 * @param args
	 */
	public void onAuditHookHandle(IHookEntry hookEntry, Method method, Object args);
 }
