/*
 * Stores strings, longs, JSON objects and byte arrays in one private SharedPreferences file whose
 * name joins a fixed prefix with the agent's multi-SDK ID. Every value passes through
 * ReflectManager's encrypt or decrypt, and the plain value is kept when those return null. Longs
 * and JSON objects travel as strings through SetString and GetString, and bytes are stored
 * Base64-encoded. Readers that fail to decrypt or parse a stored value remove that key and return
 * the caller's default, or null for bytes.
 */
package com.misarel.everisk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.misarel.everisk.Agent;

import org.json.JSONObject;

public class ShareUtil {
	/**
	 * Changing a key value leaves data already stored under the old key unreachable.
	 */
	public static final String K_START_ID = "EVERISK_START_ID";
	public static final String K_START_TIMES = "K_START_TIMES"; // 启动次数
	public static final String K_REAL_MAC = "K_REAL_MAC";

	public static final String K_FLOW_CONTROL = "K_FLOW_CONTROL"; // 控制流量

	public static final String K_APP_LIST_PLUS = "K_APP_LIST_PLUS"; // 应用列表增量
	public static final String K_LICENSE="K_LICENSE";

	public static final String K_MSG_DEV = "K_MSG_DEV";

	/**
	 * The multi-SDK ID is appended to this name, so an ID of 2 gives "everisk_cache2" and each SDK
	 * instance keeps its own store.
	 */
	private static final String EVERISK_PREFERENCES = "everisk_cache";

	private static SharedPreferences preferences = null;
	static {
		// Runs on first use of the class, so Agent's context and agent must already be available
		// or class initialisation fails.
		Context context = Agent.getContext();
		preferences = context.getSharedPreferences(EVERISK_PREFERENCES +  Agent.getAgent().getMultiSdkID(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Always returns true; it only forwards to the preferences object.
	 */
	public static boolean unregisterLister(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
		return true;
	}

	public static boolean registerListenner(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		preferences.registerOnSharedPreferenceChangeListener(listener);
		return true;
	}

	private static byte[] encode(byte[] data) throws Exception {

		// A null result leaves the input unchanged, so values can be stored without encryption.
		byte[] encodeData = ReflectManager.encrypt(data);
		if (encodeData == null) {
			EveriskLog.d("ShareUtil.encode(byte[]) not used encode!!!!");
		} else {
			data = encodeData;
		}

		return data;
	}

	private static String encode(String data) throws Exception {
		String encodeData = ReflectManager.encrypt(data);
		if (encodeData == null) {
			EveriskLog.d("ShareUtil.encode(String) not used encode!!!!");
		} else {
			data = encodeData;
		}
		return data;
	}

	private static byte[] decode(byte[] data) throws Exception {
		byte[] decodeData = ReflectManager.decrypt(data);
		if (decodeData == null) {
			EveriskLog.d("ShareUtil.decode(byte[]) not used decode!!!!");
		} else {
			data = decodeData;
		}
		return data;
	}

	private static String decode(String data) throws Exception {
		String decodeData = ReflectManager.decrypt(data);
		if (decodeData == null) {
			EveriskLog.d("ShareUtil.decode(byte[]) not used decode!!!!");
		} else {
			data = decodeData;
		}
		return data;
	}

	public static boolean SetLong(String name, long data) {
		// Example: 10000 is stored as the encrypted form of "10000".
		return SetString(name, String.valueOf(data));
	}

	public static long GetLong(String name, long def) {
		String data = GetString(name, null);
		if (data != null)
			try {
				// A missing key returns def; an unparsable stored value such as "abc" removes the
				// key and also returns def.
				def = Long.parseLong(data);
			} catch (Exception e) {
				clearShared(name);
			}
		return def;
	}

	public static boolean SetJSONObject(String name, JSONObject data) {
		return SetString(name, data.toString());
	}

	public static JSONObject GetJSONObject(String name, JSONObject def) {
		String data = GetString(name, null);
		if (data != null)
			try {
				def = new JSONObject(data);
			} catch (Exception e) {
				clearShared(name);
			}
		return def;
	}

	public static String GetString(String name, String def) {
		
		
		try {
			// The class lock covers reading and decrypting; setters hold the same lock only while
			// encrypting, and write outside it.
			synchronized (ShareUtil.class) {
				if (preferences != null) {
					String encData = preferences.getString(name, "");
					// A stored empty string counts as missing and yields def.
					if (encData.length() != 0)
						def = decode(encData);
				}
			}

		} catch (Exception e) {
			EveriskLog.e(e);
			// If decryption fails, the key is removed and def is returned unchanged.
			clearShared(name);
		}

		return def;
	}

	public static boolean SetString(String name, String value) {
		boolean success = false;
		try {
			String data;
			synchronized (ShareUtil.class) {
				// Returning inside the lock reports false without writing anything.
				if (preferences == null)
					return success;
				data = encode(value);
			}
			// apply updates the in-memory map at once and writes to disk in the background, so a
			// following GetString sees the new value.
			preferences.edit().putString(name, data).apply();
			success = true;
		} catch (Exception e) {
			EveriskLog.e(e);
		}

		return success;
	}

	private static boolean SetByte(String name, byte[] value) {
		boolean success = false;
		try {
			byte[] data;
			synchronized (ShareUtil.class) {
				if (preferences == null)
					return success;
				data = encode(value);
			}
			// NO_WRAP keeps the stored text on one line; GetByte decodes with the same flag.
			preferences.edit().putString(name, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
			success = true;
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		return success;
	}

	/**
	 * Returns null when the key is missing, empty, or cannot be decoded.
	 */
	private static byte[] GetByte(String name) {
		byte[] bytes = null;
		try {
			synchronized (ShareUtil.class) {
				if (preferences == null)
					return bytes;

				String encData = preferences.getString(name, "");
				if (encData.length() == 0)
					return bytes;
				byte[] data = Base64.decode(encData, Base64.NO_WRAP);
				bytes = decode(data);
			}
		} catch (Exception e) {
			EveriskLog.e(e);
			clearShared(name);
		}
		return bytes;
	}

	public static void clearShared(String key) {
		Context context = Agent.getContext();
		// Removal happens only while the agent context is available, and it uses the preferences
		// object opened at class load.
		if (context != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(key).apply();
		}
	}

	/**
	 * Round-trips a sample of each stored type through the setters and getters and logs each
	 * result, then logs the output of two shell commands.
	 */
	public static void test() {
		String key = "testString";
		String value = "hello world!";
		boolean result = SetString(key, value);
		EveriskLog.d(ShareUtil.class.getName() + "==SetString==key:[" + key + "]=[" + result + "].");
		String resultStr = GetString(key, "aaa");
		EveriskLog.d(ShareUtil.class.getName() + "==GetString==key:[" + key + "]=[" + resultStr + "].");
		key = "testLong";
		long testL = 10000;
		result = SetLong(key, testL);
		EveriskLog.d(ShareUtil.class.getName() + "==SetLong==key:[" + key + "]=[" + result + "].");
		long resultL = GetLong(key, 1);
		EveriskLog.d(ShareUtil.class.getName() + "==GetLong==key:[" + key + "]=[" + resultL + "].");
		try {
			key = "testJSONObject";
			JSONObject value1 = new JSONObject("{\"key\":1000}");
			result = SetJSONObject(key, value1);
			EveriskLog.d(ShareUtil.class.getName() + "==SetJSONObject==key:[" + key + "]=[" + result + "].");
			// If nothing was stored, resultJobj is null and the toString call throws, which the
			// catch below logs.
			JSONObject resultJobj = GetJSONObject(key, null);
			EveriskLog.d(
					ShareUtil.class.getName() + "==GetJSONObject==key:[" + key + "]=[" + resultJobj.toString() + "].");
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		key = "testByte";
		value = "hello world!";
		result = SetByte(key, value.getBytes());
		EveriskLog.d(ShareUtil.class.getName() + "==SetByte==key:[" + key + "]=[" + result + "].");
		byte[] resultB = GetByte(key);
		EveriskLog.d(ShareUtil.class.getName() + "==GetByte==key:[" + key + "]=[" + new String(resultB) + "].");
		
		EveriskLog.d("=====SUN=====nestat:" + Utils.execCmd("netstat"));
		EveriskLog.d("=====SUN=====getprop:" + Utils.execCmd("getprop"));
	}
}
