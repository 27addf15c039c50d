/*
 * Ties one monitored service and its set of method names to a Category's rules. startMonitor looks
 * up the hook entry registered under the service name and adds a listener to its audit handler.
 * For each audited call whose method is in the set, the listener finds the caller, skips
 * whitelisted callers, derives an SDK name and looks up a Policy. monitor queues an UploadMessage,
 * while block also throws a SecurityException to stop the call. setCategory must be called before
 * a matching call arrives, because the listener reads category.
 */
package com.misarel.everisk.checkers.servicePrority.mapping;

import com.misarel.everisk.checkers.servicePrority.handler.AuditHookHandler;
import com.misarel.everisk.checkers.servicePrority.handler.OnAuditHookListener;
import com.misarel.everisk.checkers.servicePrority.handler.PutInMsgHandler;
import com.misarel.everisk.checkers.servicePrority.hook.base.IHookEntry;
import com.misarel.everisk.checkers.servicePrority.impl.ServiceProxyManager;
import com.misarel.everisk.util.EveriskLog;

import java.lang.reflect.Method;
import java.util.Set;

public class MonitorBehavior {
	private String service;
	private Set<String> methods;
	private Category  category;
 
	
	public MonitorBehavior(String service, Set<String> methods) {
		this.service = service;
		this.methods = methods;
	}

	
	public String getService() {
		return service;
	}
	
	public void setService(String service) {
		this.service = service;
	}
	
	public Set<String> getMethods() {
		return methods;
	}
	
	public void setMethods(Set<String> methods) {
		this.methods = methods;
	}

	
	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public void startMonitor(){
		EveriskLog.d("Mapping : start monirot "+ service);
		ServiceProxyManager proxyManager = ServiceProxyManager.getInstance();
		IHookEntry hookEntry = proxyManager.getRegistedHookEntryFromMap(service);
		// When the service was never hooked, or its entry has no audit handler, nothing is added
		// and monitoring stays off.
		if(hookEntry!=null){
			EveriskLog.d("Mapping : "+service+" hook type is " +hookEntry.getHookType().toString());
			AuditHookHandler auditHookHandler = hookEntry.getAuditHookHandler();
			if(auditHookHandler!=null){
    			//设置需要监控的行为
            	auditHookHandler.addOnAuditHookListeners(new OnAuditHookListener() {
    				@Override
    				public void onAuditHookHandle(IHookEntry hookEntry, Method method,
    						Object args) {
    					//数据模块监控的行为
    					if(PutInMsgHandler.isMonitorMethod(methods, method.getName()) ){
    			        	// The stack is captured inside the listener, so it holds the frames of
    			        	// the code that invoked the proxied service method.
    			        	StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
    			            String caller = PutInMsgHandler.getCallerFromStackTrace(stackTraceElements);
    			            //1 如果包名在白名单中，在该开关运行期间忽略该调用。
    			            if (PutInMsgHandler.isInWhiteList(caller, category.getWhiteList())) {
    							EveriskLog.d("invokeHandle caller "+caller+" is in white list !"); 
    			            	return;
    			            }else{	
    			            	//2 命中规则
    			            	//3 如果在黑名单中，则拦截该行为并记录
    			            	//4 如果在监控中，则放行该行为并记录
    			            	//5 其它行为一律放行
    			            	int intercept_level = ServiceProxyManager.DEFAULT_SDK_NAME_INTERCEPT_LEVEL;
    			            	// A level of zero or less in the category falls back to the
    			            	// default of 3.
    			            	if(category.getSdkNameInterceptLevel()>0){
    			            		intercept_level = category.getSdkNameInterceptLevel();
    			    			}
    			            	String sdkName = PutInMsgHandler.getSdkName(caller,intercept_level);
    		                	Policy enumPolicy = PutInMsgHandler.getPolicy(category.getPolicy(), sdkName);
    							// release skips logging and messages entirely, so the release
    							// branch of the switch below is not reached.
    							if(enumPolicy!=Policy.release){
    								EveriskLog.dd("AuditHookHandler catch categoty=%s, action=%s, caller=%s, sdkName=%s, policy=%s",
    										category.getCategoryName(),method.getName(), caller,sdkName, enumPolicy);
    								UploadMessage msg = new UploadMessage();
    					          	msg.setSdk_name(sdkName);
    								msg.setSdk_class_name(caller);
    								msg.setSensitive_behavior(method.getName());
    								msg.setHit_policy(enumPolicy.toString());
    								msg.setService(service);
    								switch (enumPolicy) {
    								case monitor:  			//放行并记录
    									ServiceProxyManager.putInMsg(msg);
    									break;
    								case block: 			//拦截并记录
    									ServiceProxyManager.putInMsg(msg);
    									SecurityException se = new  SecurityException("Permission Denied : have no permission for "+ method.getName());
    									// The stack trace is replaced with
    									// PutInMsgHandler.defaultStackTraceElements before the
    									// exception is thrown out of the listener.
    									se.setStackTrace(PutInMsgHandler.defaultStackTraceElements);
    									//抛出异常以阻止该行为
    									throw se;  
    								case release:			//放行不记录
    									//不会执行到此项
    									break;
    								}
    							}
    			            }
    					}
    				}
    	    	});
    			EveriskLog.d("Mapping : add OnAuditHookListener "+service +" success!");	
			}
		}
	}

}
