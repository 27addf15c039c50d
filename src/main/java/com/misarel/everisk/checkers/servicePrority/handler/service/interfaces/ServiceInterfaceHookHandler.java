package com.misarel.everisk.checkers.servicePrority.handler.service.interfaces;

import android.os.IBinder;
import android.text.TextUtils;

import com.misarel.everisk.checkers.servicePrority.handler.PutInMsgHandler;
import com.misarel.everisk.util.EveriskLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Handler of the binder proxy put into ServiceManager's cache. When the framework asks the
 * binder for its interface (Stub.asInterface calls queryLocalInterface), it answers with a proxy
 * of the service interface whose calls go through the audit handler to the real interface. Every
 * other binder call goes to the real binder.
 */
public class ServiceInterfaceHookHandler implements InvocationHandler {
	private IBinder mRawBinder;
	private String mServiceInterface;
	private boolean mAudit;
	private ServiceInterfaceAuditHandler mAuditHandler;

	public ServiceInterfaceHookHandler(IBinder rawBinder, String serviceInterface, boolean audit,
			ServiceInterfaceAuditHandler auditHandler) {
		mRawBinder = rawBinder;
		mServiceInterface = serviceInterface;
		mAudit = audit;
		mAuditHandler = auditHandler;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (mAudit && "queryLocalInterface".equals(method.getName())) {
			Object audited = getAuditedInterface();
			if (audited != null) {
				return audited;
			}
		}
		try {
			return method.invoke(mRawBinder, args);
		} catch (InvocationTargetException e) {
			PutInMsgHandler.reThrowException(e);
		}
		return null;
	}

	/**
	 * The real interface is the one Stub.asInterface makes of the raw binder. The audit handler
	 * receives it as its first argument and invokes the call on it.
	 */
	private Object getAuditedInterface() {
		try {
			if (TextUtils.isEmpty(mServiceInterface)) {
				return null;
			}
			Class<?> interfaceClass = Class.forName(mServiceInterface);
			Class<?> stubClass = Class.forName(mServiceInterface + "$Stub");
			final Object real = stubClass.getMethod("asInterface", IBinder.class).invoke(null, mRawBinder);
			if (real == null) {
				return null;
			}
			return Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[] { interfaceClass },
					new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) {
							return mAuditHandler.invoke(real, method, args);
						}
					});
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		return null;
	}
}
