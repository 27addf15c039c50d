/*
 * Wraps an object stored in a field so each interface call goes first to the optional audit
 * handler and then to the original object, or to the proxy when no original is held. Reflection
 * errors go to PutInMsgHandler.reThrowException, SecurityException propagates unchanged, and any
 * other exception is logged with null returned.
 */
package com.misarel.everisk.checkers.servicePrority.handler.service.field;

import com.misarel.everisk.checkers.servicePrority.handler.AuditHookHandler;
import com.misarel.everisk.checkers.servicePrority.handler.BaseHookHandler;
import com.misarel.everisk.checkers.servicePrority.handler.PutInMsgHandler;
import com.misarel.everisk.util.EveriskLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * java hook的proxy handler
 */
public class ServiceFieldHookHandler extends BaseHookHandler {

	private static final String PMINTERFACE = "android.content.pm.IPackageManager";

	public ServiceFieldHookHandler(Object origin, AuditHookHandler handler) {
		super(origin, handler);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		Object result = null;
		try {
			if (getAuditHookHandler() != null) {
				// The audit result is ignored; only the forwarded call's return value reaches the
				// caller.
				getAuditHookHandler().invoke(proxy, method, args);
			}
			result = method.invoke(getOrigin() != null ? getOrigin() : proxy, args);
		} catch (IllegalAccessException e) {
			PutInMsgHandler.reThrowException(e);
		} catch (InvocationTargetException e) {
			PutInMsgHandler.reThrowException(e);
		} catch (IllegalArgumentException e) {
			PutInMsgHandler.reThrowException(e);
		} catch (SecurityException e) {
			throw e;
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		return result;
	}
}
