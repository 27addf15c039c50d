/*
 * Gives the rest of the SDK one static entry point to values and services held in separately
 * loaded classes, all reached through the Reflect helper instead of direct references. Most
 * accessors follow one two-step pattern: check that a named class exists and declares the wanted
 * method or field, use it if so, and otherwise call a short-named method on loaderUtils.a. Every
 * accessor catches any exception, logs it through EveriskLog.e and returns its default (null,
 * false, or Log.ERROR for the log level), so callers must handle those defaults. The encrypt and
 * decrypt overloads share one cached BaseEncrypt instance.
 */
package com.misarel.everisk.util;

import android.content.Context;
import android.util.Log;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.util.reflect.Reflect;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Accessors into the loader: each one prefers the named loader class and
 * falls back to the entry point in com.misarel.everisk.core.loaderUtils.a.
 */
public class ReflectManager {

   /**
    * Returns the agent id from Conf.getAgentId when Conf exists and declares that method,
    * otherwise from method a of loaderUtils.a, and null if either lookup throws.
    */
   public static String getAgenId(){
	   String agentid=null;
	   try{
		   boolean bool=Reflect.hasClass("com.misarel.everisk.core.agent.Conf");
		   if(bool){
			   // The method check runs only when the class was found, so bool ends true only when
			   // both the class and the method are present.
			   bool=Reflect.on("com.misarel.everisk.core.agent.Conf").hasMethods("getAgentId");
		   }
		   if(bool){
			   agentid=(String)Reflect.on("com.misarel.everisk.core.agent.Conf").call("getAgentId").get();
		   }else{
			   // Taken both when Conf is missing and when Conf is present but lacks getAgentId.
			   agentid=(String)Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("a").get();
		   }
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
		return agentid;
   }
   
   /**
    * Same lookup as getAgenId, using getVersion or falling back to method b; if the target returns
    * a non-String, the cast throws inside the try and the result is null.
    */
   public static String getLoaderVersion(){
	   String loaderVersion=null;
	   try{
		   boolean bool=Reflect.hasClass("com.misarel.everisk.core.agent.Conf");
		   if(bool){
			   bool=Reflect.on("com.misarel.everisk.core.agent.Conf").hasMethods("getVersion");
		   }
		   if(bool){
			   loaderVersion=(String) Reflect.on("com.misarel.everisk.core.agent.Conf").call("getVersion").get();
		   }else{
			   loaderVersion=(String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("b").get();
		   }
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
	   return loaderVersion;
   }
   
   /**
    * Reads the static businessURL field of Conf rather than calling a getter, so it tests
    * hasFields instead of hasMethods. The raw List is returned as List<String> without checking
    * its elements, so a non-String element only fails when a caller reads it.
    */
   @SuppressWarnings({ "unchecked"})
   public static List<String> getBusinessUrl(){
	   
	   @SuppressWarnings("rawtypes")
	List businessUrl=null;
	   try{
		   boolean bool=Reflect.hasClass("com.misarel.everisk.core.agent.Conf");
		   if(bool){
			   bool=Reflect.on("com.misarel.everisk.core.agent.Conf").hasFields("businessURL");
		   }
		   if(bool){
			   businessUrl=(List)Reflect.on("com.misarel.everisk.core.agent.Conf").field("businessURL").get();
		   }else{
			   businessUrl=(List)Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("c").get();
		   }
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
	   return businessUrl;
   }
   
   /**
    * The only accessor declared synchronized, so concurrent callers of getG_key take turns on the
    * ReflectManager class lock; the other accessors do not take that lock and are not excluded by
    * it.
    */
   public synchronized static String getG_key(){
	   String gKey=null;
	   try{
		   boolean bool=Reflect.hasClass("com.misarel.everisk.core.agent.Conf");
		   if(bool){
			   bool=Reflect.on("com.misarel.everisk.core.agent.Conf").hasMethods("getG_key");
		   }
		   if(bool){
			   gKey=(String) Reflect.on("com.misarel.everisk.core.agent.Conf").call("getG_key").get();
		   }else{
			   gKey=(String)Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("d").get();
		   }
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
       return gKey;
   }
   
   /**
    * Reads the static udid field of Udid, falling back to method e; whatever the field holds at
    * call time is returned, and nothing is computed here.
    */
   public static String getUdid(){
	   String udid=null;
	   try{
		   boolean bool=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.Udid");
		   if(bool){
			   bool= Reflect.on("com.misarel.everisk.core.loaderUtils.Udid").hasFields("udid");
		   }
		   if(bool){
			   udid=(String) Reflect.on("com.misarel.everisk.core.loaderUtils.Udid").field("udid").get();
		   }else{
			   udid=(String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("e").get();
		   }
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
       return udid;
   }
   
	/**
	 * Unlike getUdid, this calls the getUniqueID method rather than reading a field, with method g
	 * as the fallback.
	 */
	public static String getUniqueID() {
		String uniqueID = null;
		try {
			boolean bool = Reflect.hasClass("com.misarel.everisk.core.loaderUtils.Udid");
			if (bool) {
				bool = Reflect.on("com.misarel.everisk.core.loaderUtils.Udid").hasMethods("getUniqueID");
			}
			if (bool) {
				uniqueID = (String) Reflect.on("com.misarel.everisk.core.loaderUtils.Udid").call("getUniqueID").get();
			} else {
				uniqueID = (String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("g").get();
			}
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		return uniqueID;

	}
   
   /**
    * Reads the static s_udidType field of Udid, or calls method f when that class or field is
    * absent.
    */
   public static String getUdidType(){
	   String udidType=null;
	   try{
		   boolean bool=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.Udid");
		   if(bool){
			   bool=Reflect.on("com.misarel.everisk.core.loaderUtils.Udid").hasFields("s_udidType");
		   }
		   if(bool){
			   udidType=(String)Reflect.on("com.misarel.everisk.core.loaderUtils.Udid").field("s_udidType").get();
		   }else{
			   udidType=(String)Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("f").get();
		   }
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
		return udidType;
   }
   
   /**
    * 生成并缓存udid参数
    */
   public static void createUdidFile(String udid){
	   // Passes udid to Udid.createUdidFile, or to method h when that is absent; any return value
	   // is discarded and failures are only logged, so the caller cannot tell whether the call
	   // succeeded.
	   try {
		boolean bool=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.Udid");
		if(bool){
			bool=Reflect.on("com.misarel.everisk.core.loaderUtils.Udid").hasMethods("createUdidFile");
		}
		if(bool){
			// No get() here because the result is not needed.
			Reflect.on("com.misarel.everisk.core.loaderUtils.Udid").call("createUdidFile", udid);
		}else{
			Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("h", udid);
		}
	} catch (Exception e) {
		EveriskLog.e(e);
	}
   }
   
   /**
    * Returns the value from Udid.loadUdidFromCache or method i, or null if the lookup fails.
    */
   public static String getLoadUdidFromCache(){
	   String udid=null;
	   try{
		   boolean bool=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.Udid");
		   if(bool){
			   bool=Reflect.on("com.misarel.everisk.core.loaderUtils.Udid").hasMethods("loadUdidFromCache");
		   }
		   if(bool){
			   udid=(String)Reflect.on("com.misarel.everisk.core.loaderUtils.Udid").call("loadUdidFromCache").get();
		   }else{
			   udid=(String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("i").get();
		   }
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
		return udid;
   }
   
   /**
    * Invokes onResult(context, JSONObject) on the given listener, with no class check and no
    * fallback. datastr is parsed before the call, so malformed JSON throws JSONException and the
    * listener is never reached.
    */
   public static void setOnResult(Object listener,Object context,String datastr){
		try {
			Reflect.on(listener).call("onResult",context,new JSONObject(datastr)).get();
		} catch (Exception e) {
			EveriskLog.e(e);
		}
   }
   
   /**
    * Sends through the HttpComm instance returned by getInstance, otherwise through method j with
    * the same three arguments. The Object result is cast to a primitive boolean, so a null return
    * throws NullPointerException inside the try and the method reports false.
    */
   public static boolean post(String url,byte[] data,CheckerMsg request){
	   boolean ispost=false;
	try {
		boolean bool=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.HttpComm");
		if(bool){
			bool=Reflect.on("com.misarel.everisk.core.loaderUtils.HttpComm").hasMethods("post");
		}
		if(bool){  
    	   // getInstance is called on every post, so unlike baseEncrypt no instance is cached in
    	   // this class.
    	   Object httpcomm=Reflect.on("com.misarel.everisk.core.loaderUtils.HttpComm").call("getInstance").get();
    	   ispost=(boolean)Reflect.on(httpcomm).call("post", url,data,request).get();
		}else{
		   ispost=(boolean)Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("j", url,data,request).get();
		}
	} catch (Exception e) {
		EveriskLog.e(e);
	}
	return ispost;
   }

   /**
    * Two-argument variant that returns the raw response bytes from HttpComm.post or method o1;
    * null means the call failed or the target itself returned null.
    */
   public static byte[] post(String url,byte[] data){
	   byte[] response=null;
	try {
		boolean bool=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.HttpComm");
		if(bool){
			bool=Reflect.on("com.misarel.everisk.core.loaderUtils.HttpComm").hasMethods("post");
		}
		if(bool){ 
    	   Object httpcomm=Reflect.on("com.misarel.everisk.core.loaderUtils.HttpComm").call("getInstance").get();
    	   response=(byte[])Reflect.on(httpcomm).call("post", url,data).get();
		}else{
		   response=(byte[])Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("o1", url,data).get();
		}
	} catch (Exception e) {
		EveriskLog.e(e);
	}
	return response;
   }
   
   /**
    * Returns the static userExtraDataMaps field of RiskStubAPI untyped, or the result of method m;
    * callers must cast it themselves.
    */
   public static Object getUserExtraDataMaps(){
	   Object obj=null;
	   try{
		  boolean bool=Reflect.hasClass("com.misarel.everisk.core.RiskStubAPI");
		  if(bool){
			  bool=Reflect.on("com.misarel.everisk.core.RiskStubAPI").hasFields("userExtraDataMaps");
		  }
		  if(bool){
			   obj=Reflect.on("com.misarel.everisk.core.RiskStubAPI").field("userExtraDataMaps").get();
		  }else{
			 obj=Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("m").get();
		  }
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
		return obj;
   }
   
   /**
    * Same shape as getUserExtraDataMaps for the userExtraObjDataMaps field, with method n as the
    * fallback.
    */
   public static Object getUserExtraObjDataMaps(){
	   Object obj=null;
	   try{
		boolean bool=Reflect.hasClass("com.misarel.everisk.core.RiskStubAPI");
		if(bool){
			bool=Reflect.on("com.misarel.everisk.core.RiskStubAPI").hasFields("userExtraObjDataMaps");
		}
		if(bool){
		  obj=Reflect.on("com.misarel.everisk.core.RiskStubAPI").field("userExtraObjDataMaps").get();
		}else{
		  obj=Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("n").get();
		}
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
		return obj;
   }
   
   /**
    * Reads RiskStubAPI's field when it declares it, else the n0 fallback of loaderUtils.a.
    */
   public static Object getUserExtraJsonObjDataMaps(){
	   Object obj=null;
	   try{
		boolean bool=Reflect.hasClass("com.misarel.everisk.core.RiskStubAPI");
		if(bool){
			bool=Reflect.on("com.misarel.everisk.core.RiskStubAPI").hasFields("userExtraJsonObjDataMaps");
		}
		if(bool){
		  obj=Reflect.on("com.misarel.everisk.core.RiskStubAPI").field("userExtraJsonObjDataMaps").get();
		}else{
		  obj=Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("n0").get();
		}
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
		return obj;
   }
   
   /**
    * The Map<?,?> cast checks only that the value is a Map: a non-Map throws ClassCastException
    * inside the try and yields null, while key and value types are left to the caller.
    */
   public static Map<?,?> getRegisterListener(){
	   Map<?,?> obj=null;
	   try{
		boolean bool=Reflect.hasClass("com.misarel.everisk.core.RiskStubAPI");
		if(bool){
			bool=Reflect.on("com.misarel.everisk.core.RiskStubAPI").hasFields("registerListener");
		}
		if(bool){
		  obj=(Map<?, ?>) Reflect.on("com.misarel.everisk.core.RiskStubAPI").field("registerListener").get();
		}else{
		  obj=(Map<?, ?>) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("l").get();
		}
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
		return obj;
   }
   
   /**
    * Same shape as getRegisterListener for the registerOfflineListener field, with method l2 as
    * the fallback.
    */
   public static Map<?,?> getRegisterOfflineListener(){
	   Map<?,?> obj=null;
	   try{
		boolean bool=Reflect.hasClass("com.misarel.everisk.core.RiskStubAPI");
		if(bool){
			bool=Reflect.on("com.misarel.everisk.core.RiskStubAPI").hasFields("registerOfflineListener");
		}
		if(bool){
		  obj=(Map<?, ?>) Reflect.on("com.misarel.everisk.core.RiskStubAPI").field("registerOfflineListener").get();
		}else{
		  obj=(Map<?, ?>) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("l2").get();
		}
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
		return obj;
   }
   
   /**
    * Asks CustomProtocolGateWay.isUsed, or method o otherwise; any failure, including a null
    * result that cannot be unboxed, reports false.
    */
   public static boolean getIsUsed(){
	   boolean isused=false;
	   try{
		 boolean bool=Reflect.hasClass("com.misarel.everisk.core.gateway.CustomProtocolGateWay");
		 if(bool){
			 bool=Reflect.on("com.misarel.everisk.core.gateway.CustomProtocolGateWay").hasMethods("isUsed");
		 }
		 if(bool){
			 isused=(boolean) Reflect.on("com.misarel.everisk.core.gateway.CustomProtocolGateWay").call("isUsed").get();
		 }else{
			isused=(boolean) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("o").get();
		 }
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
		return isused;
   }
   
   /**
    * Encrypts text through the BaseEncrypt instance held in baseEncrypt, or through method p when
    * BaseEncrypt or its encrypt method is absent. The byte[] overload uses the same fallback name
    * p and differs only in the argument passed.
    */
   public static String encrypt(String data){
	   String encryptData=null;
    try {
		boolean bool=Reflect.hasClass("com.misarel.everisk.core.crypt.BaseEncrypt");
		if(bool){
			bool=Reflect.on("com.misarel.everisk.core.crypt.BaseEncrypt").hasMethods("encrypt");
		}
		if(bool){
			// Lazy start: the instance is fetched once and reused. If myInstance throws,
			// baseEncrypt stays null and the next call tries again.
			if(baseEncrypt==null){
				baseEncrypt=Reflect.on("com.misarel.everisk.core.crypt.BaseEncrypt").call("myInstance").get();
			}
			encryptData=(String)Reflect.on(baseEncrypt).call("encrypt", data).get();
		}else{
		   encryptData=(String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("p", data).get();
		}
	} catch (Exception e) {
		EveriskLog.e(e);
	}
    return encryptData;
   }
   
   /**
    * BaseEncrypt instance shared by both encrypt and both decrypt methods. It is filled by
    * whichever of them first reaches a present BaseEncrypt, is never reset, and is null until
    * then.
    */
   private static Object baseEncrypt=null;
   /**
    * Byte-array form of encrypt, sharing baseEncrypt and the fallback method p; the array is
    * passed as one element of an explicit Object[].
    */
   public static byte[] encrypt(byte[] data){
	   byte[] encryptData=null;
    try {
		boolean bool=Reflect.hasClass("com.misarel.everisk.core.crypt.BaseEncrypt");
		if(bool){
			bool=Reflect.on("com.misarel.everisk.core.crypt.BaseEncrypt").hasMethods("encrypt");
		}
		if(bool){
			if(baseEncrypt==null){
				baseEncrypt=Reflect.on("com.misarel.everisk.core.crypt.BaseEncrypt").call("myInstance").get();
			}
			encryptData=(byte[]) Reflect.on(baseEncrypt).call("encrypt", new Object[]{data}).get();
		}else{
		   encryptData=(byte[]) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("p", new Object[]{data}).get();
		}
	} catch (Exception e) {
		EveriskLog.e(e);
	}
    return encryptData;
   }

   /**
    * Decrypts through BaseEncrypt.decrypt on the shared instance, or method q. Only decrypt is
    * checked here, so a decrypt call can be the one that first creates baseEncrypt.
    */
   public static String decrypt(String data){
	   String decryptData=null;
    try {
		boolean bool=Reflect.hasClass("com.misarel.everisk.core.crypt.BaseEncrypt");
		if(bool){
			bool=Reflect.on("com.misarel.everisk.core.crypt.BaseEncrypt").hasMethods("decrypt");
		}
		if(bool){
			if(baseEncrypt==null){
				baseEncrypt=Reflect.on("com.misarel.everisk.core.crypt.BaseEncrypt").call("myInstance").get();
			}
			decryptData=(String) Reflect.on(baseEncrypt).call("decrypt", data).get();
		}else{
		   decryptData=(String)Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("q", data).get();
		}
	} catch (Exception e) {
		EveriskLog.e(e);
	}
    return decryptData;
   }
   
   /**
    * Byte-array form of decrypt, with the same shared instance and the same fallback method q.
    */
   public static byte[] decrypt(byte[] data){
	   byte[] decryptData=null;
    try {
		boolean bool=Reflect.hasClass("com.misarel.everisk.core.crypt.BaseEncrypt");
		if(bool){
			bool=Reflect.on("com.misarel.everisk.core.crypt.BaseEncrypt").hasMethods("decrypt");
		}
		if(bool){
			if(baseEncrypt==null){
				baseEncrypt=Reflect.on("com.misarel.everisk.core.crypt.BaseEncrypt").call("myInstance").get();
			}
			decryptData=(byte[]) Reflect.on(baseEncrypt).call("decrypt", new Object[]{data}).get();
		}else{
		   decryptData=(byte[]) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("q", new Object[]{data}).get();
		}
	} catch (Exception e) {
		EveriskLog.e(e);
	}
    return decryptData;
   }
   
   /**
    * Extra字符串加密 
    */
   public static String encryptExtra(String data){
		// Calls method pe directly with no presence check, so when loaderUtils.a or pe is missing,
		// the exception is logged and null is returned.
		String encryptData=null;
		try {
			encryptData=(String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("pe", data).get();
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		return encryptData;
   }
   
   /**
    * Uses method qe with the same direct call and the same null-on-failure behaviour as
    * encryptExtra.
    */
   public static String decryptExtra(String data){
	   String decryptData=null;
		try {
			decryptData=(String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("qe", data).get();
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		return decryptData;
   }
   
   /**
    * Loads the class named by ReflectClazz.ALERT_ACTIVITY_CLAZZ with Class.forName when it can be
    * found; otherwise it uses the Class object returned by method u. Class.forName(String)
    * resolves through the class loader that loaded ReflectManager.
    */
   public static Class alertActivity() {
        Class obj = null;
	    try{
		    boolean hasActivity = Reflect.hasClass(ReflectClazz.ALERT_ACTIVITY_CLAZZ);
			if (hasActivity) {
				obj = Class.forName(ReflectClazz.ALERT_ACTIVITY_CLAZZ);
			} else {
				obj = (Class) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("u").get();
			}
		} catch(Exception e){
			EveriskLog.e(e);
		} 
		return obj;
	} 
  
   /**
    * Reads the static PLUGIN_HOME_DIR field of Plugin, or calls method v when that class or field
    * is absent.
    */
   public static String getPluginHomeDir() {
		String homeDir = null;
		try {
			boolean bool = Reflect.hasClass("com.misarel.everisk.core.loader.Plugin");
			if (bool) {
				bool = Reflect.on("com.misarel.everisk.core.loader.Plugin").hasFields("PLUGIN_HOME_DIR");
			}
			if (bool) {
				homeDir = (String) Reflect.on("com.misarel.everisk.core.loader.Plugin").field("PLUGIN_HOME_DIR")
						.get();
			} else {
				homeDir = (String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("v").get();
			}
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		return homeDir;
	}
   
   /**
    * Gets the type name from RxNetUtils.getNetWorkTypeName or method x, passing context through
    * unchanged.
    */
   public static String getNetWorkTypeName(Context context) {
		String netWorkTypeName =null;
		try {
			boolean bool = Reflect.hasClass("com.misarel.everisk.core.loaderUtils.RxNetUtils");
			if (bool) {
				bool = Reflect.on("com.misarel.everisk.core.loaderUtils.RxNetUtils").hasMethods("getNetWorkTypeName");
			}
			if (bool) {
				netWorkTypeName = (String) Reflect.on("com.misarel.everisk.core.loaderUtils.RxNetUtils")
						.call("getNetWorkTypeName", context).get();
			} else {
				netWorkTypeName = (String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("x", context).get();
			}
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		// Both null, from a failure or a null return, and NETWORK_UNKNOWN become N/A, so this
		// method never returns null. For example, if RxNetUtils is absent and x throws, the caller
		// receives N/A.
		if (netWorkTypeName == null || "NETWORK_UNKNOWN".equals(netWorkTypeName)) {
			netWorkTypeName = "N/A";
		}
		return netWorkTypeName;
	}

	/**
	 * Maps an int network type through RxNetUtils or method y. Unlike getNetWorkTypeName it makes
	 * no N/A substitution and can return null.
	 */
	public static String getMobileNetworkTypeName(int networkType) {
		String netWorkTypeName=null;
		try {
			boolean bool = Reflect.hasClass("com.misarel.everisk.core.loaderUtils.RxNetUtils");
			if (bool) {
				bool = Reflect.on("com.misarel.everisk.core.loaderUtils.RxNetUtils").hasMethods("getMobileNetworkTypeName");
			}
			if (bool) {
				netWorkTypeName = (String) Reflect.on("com.misarel.everisk.core.loaderUtils.RxNetUtils")
						.call("getMobileNetworkTypeName", networkType).get();
			} else {
				netWorkTypeName = (String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("y", networkType).get();
			}
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		return netWorkTypeName;
	}
   
   /**
    * Starts at Log.ERROR so a failed lookup still yields a usable level; the value comes from the
    * static iLogLevel field of LogS or from method z.
    */
   public static int iLogLevel(){
	   int logLevel=Log.ERROR;
	   try{
		boolean bool=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.LogS");
		if(bool){
			bool=Reflect.on("com.misarel.everisk.core.loaderUtils.LogS").hasFields("iLogLevel");
		}
		if(bool){
			logLevel=(int) Reflect.on("com.misarel.everisk.core.loaderUtils.LogS").field("iLogLevel").get();
		}else{
			logLevel=(int) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("z").get();
		}
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
	   return logLevel;
   }
   
   /**
    * Calls method o0 with riskName without checking that it exists, so a missing o0 is logged and
    * reported as false. hasNEwRiskState tells callers whether o0 is present.
    */
   public static boolean getRiskState(String riskName){
	   boolean riskState =false;
	   try{
		   riskState = (boolean)Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("o0",riskName).get();		   
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
	   return riskState;
   }
   /**
    * True only when loaderUtils.a exists and declares o0; it checks presence only and never calls
    * o0.
    */
   public static boolean hasNEwRiskState(){
	   boolean riskState =false;
	   try{
		   riskState = Reflect.hasClass("com.misarel.everisk.core.loaderUtils.a");		   
		   if(riskState){
			   riskState=Reflect.on("com.misarel.everisk.core.loaderUtils.a").hasMethods("o0");
		   }
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
	   return riskState;
   }
   /**
    * No fallback: method ii is read only when present, and null is returned otherwise. The
    * accessors below follow the same guarded pattern with other method names.
    */
   public static String getSDKRunVersion(){
	   String versionName =null;
	   try{
		   boolean has=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.a");
		   if(has){
			   has=Reflect.on("com.misarel.everisk.core.loaderUtils.a").hasMethods("ii");
			   if(has){
				   versionName = (String)Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("ii").get();				   
			   }
		   }
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
	   
	   return versionName;
   }
   /**
    * Returns the value of method iii, or null when iii is absent or throws.
    */
   public static String getMultiSdkID(){
		String multiSdkID =null;
		try{
			boolean has=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.a");
			if(has){
				has=Reflect.on("com.misarel.everisk.core.loaderUtils.a").hasMethods("iii");
				if(has){
					multiSdkID = (String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("iii").get();
				}
			}
		}catch(Exception e){
			EveriskLog.e(e);
		}
		   
		return multiSdkID;
   }
   /**
    * Returns the value of method iiii, or null when iiii is absent or throws.
    */
   public static String getCallerSdkName(){
		String sdkName =null;
		try{
			boolean has=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.a");
			if(has){
				has=Reflect.on("com.misarel.everisk.core.loaderUtils.a").hasMethods("iiii");
				if(has){
					sdkName = (String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("iiii").get();
				}
			}
		}catch(Exception e){
			EveriskLog.e(e);
		}
		return sdkName;
   }
   /**
    * Encodes msg through method o2 when present; a null result means o2 is missing, failed or
    * itself returned null, and callers cannot tell which.
    */
   public static String ccbMessageEncode(String msg){
	   String encodeMsg =null;
	try{
		boolean has=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.a");
		if(has){
			has=Reflect.on("com.misarel.everisk.core.loaderUtils.a").hasMethods("o2");
			if(has){
				encodeMsg = (String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("o2",msg).get();
			}
		}
	}catch(Exception e){
		EveriskLog.e(e);
	}
	return encodeMsg;
   }
   
   /**
    * Decodes msg through method o3, with the same guard and the same null cases as
    * ccbMessageEncode.
    */
   public static String ccbMessageDecode(String msg){
	   String decodeMsg =null;
	try{
		boolean has=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.a");
		if(has){
			has=Reflect.on("com.misarel.everisk.core.loaderUtils.a").hasMethods("o3");
			if(has){
				decodeMsg = (String) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("o3",msg).get();
			}
		}
	}catch(Exception e){
		EveriskLog.e(e);
	}
	return decodeMsg;
   }
   /**
    * Hands obj to method n1 and returns its boolean. false covers a missing n1, an exception and a
    * genuine false result alike.
    */
   public static boolean addUserDataJson(JSONObject  obj){
	   boolean added =false;
	try{
		boolean has=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.a");
		if(has){
			has=Reflect.on("com.misarel.everisk.core.loaderUtils.a").hasMethods("n1");
			if(has){
				added = (boolean) Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("n1",obj).get();
			}
		}
	}catch(Exception e){
		EveriskLog.e(e);
	}
	return added;
   }
   /**
    * Returns the string from method iiiii, or null when it is absent or throws; the local is named
    * versionName but holds whatever iiiii returns.
    */
   public static String getOfflineConfLoadPath(){
	   String versionName =null;
	   try{
		   boolean has=Reflect.hasClass("com.misarel.everisk.core.loaderUtils.a");
		   if(has){
			   has=Reflect.on("com.misarel.everisk.core.loaderUtils.a").hasMethods("iiiii");
			   if(has){
				   versionName = (String)Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("iiiii").get();				   
			   }
		   }
	   }catch(Exception e){
		   EveriskLog.e(e);
	   }
	   
	   return versionName;
   }
}
