/*
 * Handles calls on a proxied service interface. When a replacement binder has been set, asBinder
 * answers with it; every other call runs the audit handler and then the reflective invocation.
 * setProxyBinder must be called before the proxy is used, otherwise asBinder takes the audit path
 * like any other method.
 */
package com.misarel.everisk.checkers.servicePrority.handler.service.interfaces;

import android.os.IBinder;
import android.text.TextUtils;

import com.misarel.everisk.checkers.servicePrority.handler.AuditHookHandler;
import com.misarel.everisk.checkers.servicePrority.handler.BaseHookHandler;
import com.misarel.everisk.checkers.servicePrority.handler.PutInMsgHandler;
import com.misarel.everisk.util.EveriskLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServiceInterfaceAuditHandler extends BaseHookHandler {
    private IBinder mProxyBinder;
    public void setProxyBinder(IBinder binder){
        this.mProxyBinder = binder;
    }

    public ServiceInterfaceAuditHandler(Object origin, AuditHookHandler handler){
        super(origin, handler);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        Object result = null;
        try{
            if(mProxyBinder != null){
                // Returning here skips the audit handler, so asBinder is never audited while a
                // proxy binder is set.
                if(method != null && TextUtils.equals(method.getName(), "asBinder")){
                    return mProxyBinder;
                }
            }
            if (getAuditHookHandler() != null) {
                getAuditHookHandler().invoke(proxy, method, args);
            }
            result = method.invoke(proxy, args);
        }catch(IllegalAccessException e){
		    PutInMsgHandler.reThrowException(e);
        }catch(InvocationTargetException e){
            PutInMsgHandler.reThrowException(e);
        }catch (IllegalArgumentException e){
            PutInMsgHandler.reThrowException(e);
        }catch (SecurityException e){
            // SecurityException is rethrown as is, while exceptions not matched above are logged
            // and yield a null result.
            throw e;
        }catch(Exception e){
            EveriskLog.e(e);
        }
        return result;
    }
}
