/*
 * Forwards calls on a proxied provider interface to the stored original object, running the audit
 * handler before every call except asBinder. For asBinder it returns the original binder unchanged
 * and only logs when that binder is no longer alive, so a stale hook is reported rather than
 * repaired.
 */
package com.misarel.everisk.checkers.servicePrority.handler.provider;

import android.os.IBinder;

import com.misarel.everisk.checkers.servicePrority.handler.AuditHookHandler;
import com.misarel.everisk.checkers.servicePrority.handler.BaseHookHandler;
import com.misarel.everisk.checkers.servicePrority.handler.PutInMsgHandler;
import com.misarel.everisk.util.EveriskLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * provider hook方式的proxy handler
 */
public class ProviderHookHandler extends BaseHookHandler {
	public ProviderHookHandler(Object origin, AuditHookHandler handler) {
		super(origin, handler);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object result = null;
		/**
		 * 因为Android进程有可能是在一直执行的，所以我们保存的Origin有可能已经失效，这样我们的监控将无法生效
		 * 这里我们增加一个判断，在hook的provider的asBinder方法的时候判断原始的binder是否无效。
		 * 如果无效我们在代理返回之前打印一条日志。
		 */
        if("asBinder".equals(method.getName())){
            // Runs outside the try below, so an exception raised here leaves invoke without being
            // passed to PutInMsgHandler or logged.
            IBinder binder = (IBinder) method.invoke(getOrigin(), args);
            result = binder;
            if(!binder.isBinderAlive()){
                EveriskLog.i("Binder behind provider is dead, hook is invalid now, hook this provider again.");
            }
        } else{
            try {
                // The audit runs first and its return value is discarded, so auditing can observe
                // a call but never change the forwarded result.
                if (getAuditHookHandler() != null) {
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
                // Any other exception is only logged, and invoke then returns null.
                EveriskLog.e(e);
            }
        }
		return result;
	}

}
