/*
 * Static registry for the service hooks. It parses policy JSON arrays, reads and overwrites
 * android.os.ServiceManager entries through reflection, tracks hook entries and installed proxies
 * per service name, and queues upload messages. Messages are deduplicated by hash code and drained
 * as one JSON object. The hook entry and proxy maps are guarded by the singleton's monitor, so
 * those methods go through getInstance; the message queue and its hash list share objLock.
 */
package com.misarel.everisk.checkers.servicePrority.impl;

import android.os.IBinder;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.servicePrority.hook.base.IHookEntry;
import com.misarel.everisk.checkers.servicePrority.mapping.UploadMessage;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.reflect.Reflect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceProxyManager {

	//ServiceManager
	private static final String SERVICE_MANAGER_CLASS = "android.os.ServiceManager";
	private static final String METHOD_GETSERVICE = "getService";
	private static final String FIELD_SCACHE = "sCache";
	
	private static ServiceProxyManager serviceProxyManager;
	//截取调用者类名作为sdk_name时的默认层级
	public static final int DEFAULT_SDK_NAME_INTERCEPT_LEVEL = 3;
	//本进程策略缓存，要hook的规则总数
	private static final Map<String, IHookEntry> REGISTERED_SERVICES = Collections.synchronizedMap(new HashMap<String, IHookEntry>());
	//本进程策略缓存，已被代理的对象
	private static final Map<String, Object> REGISTERED_PROXY_OBJECT_MAP = new HashMap<String, Object>();
	//已缓存消息的hashCode，用于去重
	private static final List<Integer> MSG_HASHCODE_LIST = new ArrayList<Integer>();
	//消息队列，过滤好的策略发送到服务器
	private static volatile JSONArray msgCache;
	/**
	 * Guards msgCache and MSG_HASHCODE_LIST together so the dedup check and the append happen as
	 * one step.
	 */
	private static final Object objLock = new Object();
	
	private ServiceProxyManager(){
	}
	
	/**
	 * Lazily built; synchronized so concurrent first calls create just one instance, whose monitor
	 * guards the map methods below.
	 */
	public static synchronized ServiceProxyManager getInstance(){
		if(serviceProxyManager == null){
			serviceProxyManager = new ServiceProxyManager();
		}
		return serviceProxyManager;
	}
	
	
	/**
	 * 获取白名单数据（该行为在该开关内不会被监控）
	 * @param white_list
	 * @return
	 */
	public static Set<String> getWhiteListFromJson(JSONArray white_list){
    	Set<String> whiteList = getSetFromJsonArray(white_list);
        if (whiteList == null) {
            whiteList = new HashSet<String>();
        }
        // The app's own package is always added, so it is whitelisted whatever the policy says.
        whiteList.add(Agent.getContext().getPackageName());  // add own package name
    	return whiteList;
    }
    
	
	/**
	 * 从json数组中解析数据
	 * @param jsonArray
	 * @return
	 */
    public static Set<String> getSetFromJsonArray(JSONArray jsonArray) {
        Set<String> set = new HashSet<String>();
		try {
	        // Null or empty input yields an empty set, never null; duplicate strings collapse, and
	        // on an exception the strings read so far are kept.
	        if (jsonArray != null && jsonArray.length() != 0) {
	        	for (int i = 0; i < jsonArray.length(); ++i) {
	                set.add(jsonArray.getString(i));
	            }
	        }
		} catch (Exception e) {
			EveriskLog.e(e);
		}
        return set;
    }

    
    /**
     * 从json数组中解析监控规则数据
     * @param jsonArray
     * @param sdk
     * @param policy
     * @return
     */
    public static Map<String, String> getMapFromJsonArray(JSONArray jsonArray, String sdk,String policy) {
        Map<String, String> map = null;
		try {
	        // Unlike the set parser this returns null for null or empty input. With sdk "a" and
	        // policy "p", [{"a":"x","p":"1"},{"a":"x","p":"2"}] gives {"x":"2"}: a later duplicate
	        // name overwrites, and missing keys become empty strings.
	        if (jsonArray != null && jsonArray.length() != 0) {
	            map = new HashMap<String, String>();
	            for (int i = 0; i < jsonArray.length(); ++i) {
	                JSONObject monitor_policy = jsonArray.optJSONObject(i);
	                String sdk_name = monitor_policy.optString(sdk);
	                String sdk_policy = monitor_policy.optString(policy);
	                map.put(sdk_name, sdk_policy);
	            }
	        }
	        
		} catch (Exception e) {
			EveriskLog.e(e);
		}
        return map;
    }
	
    
    /**
	 * 从json数组中解析数据
	 * @param jsonArray
	 * @return
	 */
    public static String[] getArrayFromJsonArray(JSONArray jsonArray) {
    	String[] array = null;
    	try {
    		// Null for null or empty input; if a read fails midway, the array keeps its length
    		// with null in the unread slots.
    		if (jsonArray != null && jsonArray.length() != 0) {
    			array = new String[jsonArray.length()];
    			for (int i = 0; i < jsonArray.length(); ++i) {
	              array[i] = jsonArray.getString(i);
    			}
    		}
		} catch (Exception e) {
			EveriskLog.e(e);
		}
        return array;
    }
    
    
    //从消息缓存中取出数据并清空缓存
    public static String getMsgFromCache(){
    	try {
			synchronized (objLock) {
				// Returns null when nothing is queued; otherwise the queue is wrapped as
				// {"data":[...]} and replaced with a fresh array. MSG_HASHCODE_LIST is not
				// cleared, so a drained message is still treated as repeated later.
				if (msgCache != null && msgCache.length() > 0) {
					JSONObject jsMonitor = new JSONObject();
					jsMonitor.put("data", msgCache);
					String result = jsMonitor.toString();
					msgCache = new JSONArray();
					return result;
				}
			}
		} catch (Exception e) {
			EveriskLog.e(e);
		}
    	return null;
    }
    
    //追加消息队列数据
    public static void putInMsg(UploadMessage msg){
		try {
			synchronized (objLock) {
				int msgHashCode = msg.hashCode();
				// A zero hash code is refused outright, so such a message is never queued.
				if (msgHashCode == 0) {
					EveriskLog.w("putInMsg UploadMessage hashCode = 0;");
					return;
				}
				
				// Dedup goes by hash code alone: if two messages both hash to 42, only the first
				// is appended.
				if (MSG_HASHCODE_LIST.contains(msgHashCode)) {
					EveriskLog.d("putInMsg json hashCode = "+msgHashCode+", Repeated msg return;");
					return;
				} else {
					EveriskLog.d("putInMsg full json = "+msg.toString());
					if(msgCache == null){
						msgCache = new JSONArray();
					}
					msgCache.put(msg.toJSONObject());
					MSG_HASHCODE_LIST.add(msgHashCode);
				}
			}
		} catch (Exception e) {
			EveriskLog.e(e);
		}
    }
    
	
	public static IBinder getService(String sysName){
		IBinder rawBinder = null;
		try {
			// Calls the static ServiceManager.getService by reflection; any failure is logged and
			// yields null.
			rawBinder = (IBinder) Reflect.on(SERVICE_MANAGER_CLASS).call(METHOD_GETSERVICE, sysName).get();
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		return rawBinder;
	}

	@SuppressWarnings("unchecked")
	public static void setService(String sysName, IBinder rawBinder){
		try {
			// A null binder throws here and is caught, leaving the cache untouched.
			EveriskLog.d("setService serviceName = " + sysName + " service = " + rawBinder.getClass().getCanonicalName());
			Map<String, IBinder> sCacheServiceMap = (Map<String, IBinder>) Reflect.on(SERVICE_MANAGER_CLASS).field(FIELD_SCACHE).get();
			if(sCacheServiceMap!=null){
				// Overwriting the static sCache map makes later getService lookups in this process
				// return the given binder instead of the cached one.
				sCacheServiceMap.remove(sysName);
				sCacheServiceMap.put(sysName, rawBinder);
				EveriskLog.d("sCacheServiceMap = " + sCacheServiceMap.toString());
			}
		} catch (Exception e) {
			EveriskLog.e(e);
		}
	}
	
	
	public void putServiceProxyObject(String sysName, Object clone) {
		synchronized (this) {
			// A later proxy for the same name replaces the earlier one.
			REGISTERED_PROXY_OBJECT_MAP.put(sysName, clone);
		}
	}

	public Object getServiceProxyObject(String sysName) {
		synchronized (this) {
			Object clone = null;
			if (REGISTERED_PROXY_OBJECT_MAP != null && REGISTERED_PROXY_OBJECT_MAP.size() > 0 && REGISTERED_PROXY_OBJECT_MAP.containsKey(sysName)) {
				clone = REGISTERED_PROXY_OBJECT_MAP.get(sysName);
			}
			return clone;
		}
	}

	public void putRegistedHookEntryIntoMap(String sysName,
			IHookEntry iHookEntry) 
	{
		synchronized (this) {
			// The first entry registered for a name wins; later ones are ignored.
			if(!REGISTERED_SERVICES.containsKey(sysName)){
				REGISTERED_SERVICES.put(sysName, iHookEntry);
			}
		}
	}

	public IHookEntry getRegistedHookEntryFromMap(String sysName) {
		synchronized (this) {
			IHookEntry hookEntry;
			if(!REGISTERED_SERVICES.containsKey(sysName)){
				hookEntry = null;
			}else{
				hookEntry = REGISTERED_SERVICES.get(sysName);
			}
			return hookEntry;
		}
	}

	public Set<Map.Entry<String, IHookEntry>> getRegistedHookEntrySet() {
		synchronized (this) {
			// Returns the map's live entry view, not a copy; the lock is released on return, so
			// iteration is not covered by it.
			return REGISTERED_SERVICES.entrySet();
		}
	}

}
