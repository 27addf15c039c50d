/*
 * Gathers the class names and member names that other code passes to reflection lookups. The upper
 * block holds short member names. The lower blocks pair each fully qualified class name with
 * descriptive member names. Because each lookup goes by string, a renamed or moved target is only
 * noticed at run time, when the lookup fails.
 */
package com.misarel.everisk.util;

/**
 * 反射用到的类名与成员名
 */
public class ReflectClazz {
	
	/**
	 * Unlike every other constant here, this one is not final, so it can be reassigned at run
	 * time.
	 */
	public static String ALERT_ACTIVITY_CLAZZ = "com.misarel.everisk.core.activity.AlertActivity";
	public static final String ALERT_ACTIVITY_METHOD = "u";
	
	/**
	 * Held as a string so that no compile-time dependency on that class exists; loading it by name
	 * fails when it is absent.
	 */
	public static final String XPOSED_HELPER_CLAZZ = "de.robv.android.xposed.XposedHelpers";
	
	
	public static final String RXNETUTILS_CLAZZ = "com.misarel.everisk.core.loaderUtils.RxNetUtils";
	/**
	 * Method names looked up on RXNETUTILS_CLAZZ; these strings must match the target methods
	 * exactly, including case.
	 */
	public static final String RXNETUTILS_CLAZZ_GET_NETWORK_TYPE_NAME_METHOD  = "getNetWorkTypeName";
	public static final String RXNETUTILS_CLAZZ_GET_MOBILE_NETWORK_TYPE_NAME_METHOD  = "getMobileNetworkTypeName";
															
	/**
	 * 混淆后的成员名
	 */
	public static final String REGISTER_LISTENER_FIELD = "l";
	
	/**
	 * These short names differ by only a character or two, so a typo can silently target a
	 * different existing member instead of failing.
	 */
	public static final String REGISTER_OFFLINE_LISTENER_FIELD = "l2";
	
	public static final String S_UDIDTYPE_FIELD = "f";
	
	public static final String BUSINESSURL_FIELD = "c";
	
	public static final String UDID_FIELD = "e";
	
	public static final String IS_USED_METHOD = "o";
	
	public static final String ENCRYPT_METHOD = "p";
	
	public static final String DECRYPT_METHOD = "q";
	
	public static final String ENCODE_EXTRA = "pe";
	
	public static final String DECODE_EXTRA = "qe";
	
	public static final String GETAGENTID_METHOD = "a";
	
	public static final String GETVERSION_METHOD = "b";
	
	public static final String GET_G_KEY_METHOD = "d";
	
	public static final String GETUNIQUEID_METHOD = "g";
	
	public static final String CREATE_UDID_FILE_METHOD = "h";
	
	public static final String LOAD_UDID_FROM_CACHE_METHOD = "i";
	
	public static final String USER_EXTRA_OBJ_DATA_MAPS_FIELD = "n";
	
	public static final String USER_EXTRA_JSON_OBJ_DATA_MAPS_FIELD = "n0";
	
	public static final String ADD_USER_DATA_JSON = "n1";
	
	public static final String HTTP_POST = "o1";
	
	public static final String CCB_ENCODE = "o2";
	
	public static final String CCB_DECODE = "o3";
	
	public static final String PLUGIN_HOME_DIR_FIELD = "PLUGIN_HOME_DIR";
	
	public static final String PLUGIN_HOME_DIR_METHOD = "v";
	
	public static final String I_LOGLEVEL_FIELD = "z";
	
	public static final String GET_NETWORK_TYPE_NAME_METHOD = "x";
	
	public static final String GET_MOBILE_NETWORK_TYPE_NAME_METHOD = "y";
	
	
	/**
	 * Field names with no class name beside them; the caller decides which class they are read
	 * from.
	 */
	public static final String METHOD_CACHE_FIELD = "methodCache";
	
	public static final String FIELD_CACHE_FIELD = "fieldCache";
	
	public static final String CONSTRUCTOR_CACHE_FIELD = "constructorCache";
	
	
	public static final String USER_EXTRA_DATA_MAPS_FIELD = "m";
	
	public static final String ONRESULT_METHOD = "onResult";
	
	/**
	 * These four names differ only in how many letters they have, so count carefully when editing
	 * them.
	 */
	public static final String GETCALLERSDKNAME="iiii";
	
	public static final String GETRUNVERSION="ii";
	
	public static final String GETMULTISDKID="iii";
	
	public static final String GETINSTANCE_METHOD = "getInstance";
	
	public static final String GET_OFFLINE_CONF_LOAD_PATH = "iiiii";
	
	public static final String BACK_STATE="o0";
	
	/**
	 * RiskStubAPI 参数常量
	 */
	public static final String RISKSTUB_API_CLAZZ = "com.misarel.everisk.core.RiskStubAPI";
	
	/**
	 * Member names on RISKSTUB_API_CLAZZ, kept beside its class constant so that a rename touches
	 * one group.
	 */
	public static final String RISKSTUB_API_CLAZZ_REGISTER_LISTENER_FIELD = "registerListener";
	
	public static final String RISKSTUB_API_CLAZZ_REGISTER_OFFLINE_LISTENER_FIELD = "registerOfflineListener";
	
	public static final String RISKSTUB_API_CLAZZ_USER_EXTRA_DATA_MAPS_FIELD = "userExtraDataMaps";
	
	public static final String RISKSTUB_API_CLAZZ_USER_EXTRA_JSON_OBJ_DATA_MAPS_FIELD = "userExtraJsonObjDataMaps";
	
	public static final String RISKSTUB_API_CLAZZ_USER_EXTRA_OBJ_DATA_MAPS_FIELD = "userExtraObjDataMaps";
	
	
	/**
	 * Conf 参数常量
	 */
	public static final String CONF_CLAZZ_BUSINESSURL_FIELD = "businessURL";
	
	/**
	 * The class constant follows its first member name; the order of static final strings in the
	 * file does not matter.
	 */
	public static final String CONF_CLAZZ = "com.misarel.everisk.core.agent.Conf";
	
	public static final String CONF_CLAZZ_GET_G_KEY_METHOD = "getG_key";
	
	public static final String GET_CONF_CLAZZ_AGENTID_METHOD = "getAgentId";
	
	public static final String GET_CONF_CLAZZ_VERSION_METHOD = "getVersion";
	
	
	/**
	 * Udid 参数常量
	 */
	public static final String UDID_CLAZZ = "com.misarel.everisk.core.loaderUtils.Udid";
	
	public static final String UDID_CLAZZ_S_UDIDTYPE_FIELD = "s_udidType";
	
	public static final String UDID_CLAZZ_GETUNIQUEID_METHOD = "getUniqueID";
	
	public static final String UDID_CLAZZ_CREATE_UDID_FILE_METHOD = "createUdidFile";
	
	public static final String UDID_CLAZZ_LOAD_UDID_FROM_CACHE_METHOD = "loadUdidFromCache";
	
	public static final String UDID_CLAZZ_UDID_FIELD = "udid";
	
	/**
	 * log 参数常量
	 */
	public static final String LOGS_CLAZZ = "com.misarel.everisk.core.loaderUtils.LogS";
	
	public static final String LOGS_CLAZZ_I_LOGLEVEL_FIELD = "iLogLevel";
	
	/**
	 * enc接口
	 */
	public static final String ENC_BASE_CLAZZ = "com.misarel.everisk.core.crypt.BaseEncrypt";
	/**
	 * Method names on ENC_BASE_CLAZZ; a change to any of them must match the target class exactly.
	 */
	public static final String ENC_BASE_CLAZZ_ENCRYPT_METHOD = "encrypt";
	public static final String ENC_BASE_CLAZZ_DECRYPT_METHOD = "decrypt";
	public static final String ENC_BASE_CLAZZ_MY_INSTANCE_METHOD = "myInstance";
	
	/**
	 * ENC_CUSTOM
	 */
	public static final String ENC_CUSTOM_CLAZZ = "com.misarel.everisk.core.gateway.CustomProtocolGateWay";
	public static final String ENC_CUSTOM_CLAZZ_IS_USED_METHOD = "isUsed";
	
	
	/**
	 * Plugin
	 */
	public static final String PLUGIN_CLAZZ = "com.misarel.everisk.core.loader.Plugin";

	
	/**
	 * ReflectManager
	 */
	public static final String ReflectManager_CLAZZ = "com.misarel.everisk.core.loaderUtils.a";
	/**
	 * Paired with ReflectManager_CLAZZ in this group.
	 */
	public static final String GETHTTP_POST = "j";
	
	
	/**
	 * HttpComm
	 */
	public static final String HTTPCOMM_CLAZZ = "com.misarel.everisk.core.loaderUtils.HttpComm";
	
	/**
	 * Method name looked up on HTTPCOMM_CLAZZ.
	 */
	public static final String POST_METHOD = "post";
	
}
