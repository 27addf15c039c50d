/*
 * Lazily creates one shared InfoBinder and, at that moment, wraps a ReuseableInfoCollect and a
 * RealTimeInfoCollect in JDK dynamic proxies. Each proxy's handler keeps the wrapped collector and
 * sends every interface call through the static invoke method, which calls the same method on that
 * collector by reflection. Callers reach the proxies through the two target accessors on the
 * instance. The proxies live in static fields, so they are filled only once getIntance has run.
 */
package com.misarel.everisk.infoManagerPlus;

import com.misarel.everisk.infoManagerPlus.impl.readTimeInfo.RealTimeInfoCollect;
import com.misarel.everisk.infoManagerPlus.impl.reuseableinfo.ReuseableInfoCollect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class InfoBinder {

    private InfoBinder(){
    }

    private static InfoBinder infoBinder;
    private static IReuseableInfo iReuseableInfoWrapper;
    private static IRealTimeInfo iRealTimeInfoWrapper;

    /**
     * 创建单例
     * @return 信息代理对象实例
     */
    public static InfoBinder getIntance() {
        // The proxies are built only on this first call, right after the instance is assigned, so
        // both accessors return null until getIntance has been called once.
        if (infoBinder == null) {
            infoBinder = new InfoBinder();
            init();
        }
        return infoBinder;
    }

    /**
     * 返回可复用信息的代理对象
     */
    public IReuseableInfo iReuseableInfoTarget(){
        return iReuseableInfoWrapper;
    }

    public IRealTimeInfo iRealTimeInfoTarget(){
        return iRealTimeInfoWrapper;
    }

    private static void init() {
        iReuseableInfoWrapper = (IReuseableInfo) new ReuseableInfoProxy().bind(new ReuseableInfoCollect());
        // getInterfaces lists only the interfaces a class declares directly, so this cast holds
        // because RealTimeInfoCollect names IRealTimeInfo in its own implements clause.
        iRealTimeInfoWrapper = (IRealTimeInfo) new RealTimeInfoProxy().bind(new RealTimeInfoCollect());
    }


     private static class ReuseableInfoProxy implements InvocationHandler {

        private Object target;

        Object bind(Object target) {
            // The target is stored before the proxy is created because every later call on the
            // proxy is forwarded to this field.
            this.target = target;
            // The proxy uses the target's class loader and implements every interface the target's
            // class declares directly.
            return Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(), this);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return InfoBinder.invoke(target, method, args);
        }
    }

 private static class RealTimeInfoProxy implements InvocationHandler {

        private Object target;

        Object bind(Object target) {
            this.target = target;
            return Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(), this);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return InfoBinder.invoke(target, method, args);
        }
    }

    private static class ListenerInfoProxy implements InvocationHandler {

        private Object target;

        Object bind(Object target) {
            this.target = target;
            return Proxy.newProxyInstance(target.getClass().getClassLoader(),
                    target.getClass().getInterfaces(), this);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return InfoBinder.invoke(target, method, args);
        }
    }


    public static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        // An exception thrown by the target reaches the caller wrapped in
        // InvocationTargetException. Because that exception is checked, the proxy rethrows it as
        // UndeclaredThrowableException unless the interface method declares it.
        return method.invoke(target, args);
    }

}
