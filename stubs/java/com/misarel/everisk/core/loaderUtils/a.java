package com.misarel.everisk.core.loaderUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.misarel.everisk.util.FR;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * STAND-IN for the loader's entry class (the loader program is the maker's own and not in this
 * repo). ReflectManager falls back to these static members when the loader's named classes are
 * absent; only the members a job needs are here. Settings are system properties that point at
 * this machine: everisk.url (business URL bases, comma separated), everisk.agentId, everisk.udid,
 * everisk.key (cipher key shared with stubs.BackendServer), everisk.gKey (g_key JSON, handed out
 * encrypted), everisk.logLevel (android.util.Log priority), everisk.libPath (native library).
 * There is no o0: no backdoor ("riskl") is ever open.
 */
public class a {

	/** The app's listeners (RiskStubAPI.registerListener): result type -> objects with onResult(Object, JSONObject). */
	public static final Map<String, Set<Object>> listeners = new ConcurrentHashMap<>();
	/** The app's offline listeners (RiskStubAPI.registerOfflineListener), same shape. */
	public static final Map<String, Set<Object>> offlineListeners = new ConcurrentHashMap<>();
	/** The app's extra user data: strings, objects and JSON objects, each list under a key. */
	public static final Map<String, List<String>> userData = new ConcurrentHashMap<>();
	public static final Map<String, List<JSONObject>> userObjData = new ConcurrentHashMap<>();
	public static final Map<String, List<JSONObject>> userJsonData = new ConcurrentHashMap<>();

	private static final File UDID_FILE = new File(System.getProperty("java.io.tmpdir"), "everisk.udid");

	/** agent id */
	public static String a() {
		return System.getProperty("everisk.agentId");
	}

	/** loader version: this stand-in's */
	public static String b() {
		return "stand-in";
	}

	/** business URLs */
	public static List<String> c() {
		List<String> urls = new ArrayList<>();
		for (String url : System.getProperty("everisk.url", "").split(",")) {
			if (!url.trim().isEmpty()) {
				urls.add(url.trim());
			}
		}
		return urls;
	}

	/** g_key, encrypted as the loader keeps it */
	public static String d() {
		String gKey = System.getProperty("everisk.gKey");
		return gKey == null ? null : p(gKey);
	}

	/** udid */
	public static String e() {
		return System.getProperty("everisk.udid");
	}

	/** udid type: where the udid came from */
	public static String f() {
		return e() == null ? null : "setting";
	}

	/** unique id: the udid */
	public static String g() {
		return e();
	}

	/** createUdidFile */
	public static void h(String udid) throws IOException {
		Files.write(UDID_FILE.toPath(), udid.getBytes(StandardCharsets.UTF_8));
	}

	/** loadUdidFromCache: the udid file, else the current udid */
	public static String i() throws IOException {
		return UDID_FILE.exists() ? new String(Files.readAllBytes(UDID_FILE.toPath()), StandardCharsets.UTF_8) : e();
	}

	/** HttpComm.post: a real POST; the reply goes back through FR.setResponseResult2. */
	public static boolean j(String url, byte[] data, Object request) {
		byte[] reply = o1(url, data);
		if (reply == null) {
			return false;
		}
		FR.setResponseResult2(request, reply);
		return true;
	}

	/** HttpComm.post: a real POST returning the reply, null when none came. */
	public static byte[] o1(String url, byte[] data) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(data);
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static Map<String, Set<Object>> l() {
		return listeners;
	}

	public static Map<String, Set<Object>> l2() {
		return offlineListeners;
	}

	public static Map<String, List<String>> m() {
		return userData;
	}

	public static Map<String, List<JSONObject>> n() {
		return userObjData;
	}

	public static Map<String, List<JSONObject>> n0() {
		return userJsonData;
	}

	/** encrypt: XOR with the key, Base64 for text */
	public static String p(String data) {
		return data == null ? null : Base64.getEncoder().encodeToString(p(data.getBytes(StandardCharsets.UTF_8)));
	}

	public static byte[] p(byte[] data) {
		if (data == null) {
			return null;
		}
		byte[] key = System.getProperty("everisk.key", "everisk").getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[data.length];
		for (int k = 0; k < data.length; k++) {
			out[k] = (byte) (data[k] ^ key[k % key.length]);
		}
		return out;
	}

	/** decrypt */
	public static String q(String data) {
		return data == null ? null : new String(q(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}

	public static byte[] q(byte[] data) {
		return p(data);
	}

	/** CCB message encoding, the extra block's encryption: the same cipher */
	public static String o2(String data) {
		return p(data);
	}

	public static String o3(String data) {
		return q(data);
	}

	public static String pe(String data) {
		return p(data);
	}

	/*
	 * No ii() (sdk type): the SDK stays the public one, since CCB mode opens ConfigEngine's
	 * licence backdoor. Offline mode skips the licence too, so no setting turns it on: only
	 * a test sets offlineConfPath.
	 */
	public static String offlineConfPath;

	/** offline configuration path (null is online) */
	public static String iiiii() {
		return offlineConfPath;
	}

	/** RxNetUtils.getNetWorkTypeName */
	public static String x(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NETWORK_NO";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "NETWORK_WIFI";
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "NETWORK_UNKNOWN";
		}
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_NR:
				return "NETWORK_5G";
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return "NETWORK_4G";
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "NETWORK_2G";
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return "NETWORK_UNKNOWN";
			default:
				return "NETWORK_3G";
		}
	}

	/** LogS.iLogLevel */
	public static int z() {
		return Integer.getInteger("everisk.logLevel", Log.ERROR);
	}

	/**
	 * Path of the native library the loader hands to FR.initAgent: everisk.libPath, else the
	 * one the build makes (buildDir/native/libfr.so, beside test-classes).
	 */
	public static String libPath() {
		String path = System.getProperty("everisk.libPath");
		if (path == null) {
			try {
				File classes = Paths.get(a.class.getResource("a.class").toURI()).toFile();
				for (int up = 0; up < 5; up++) {
					classes = classes.getParentFile();
				}
				path = new File(classes.getParentFile().getParentFile(), "native/libfr.so").getPath();
			} catch (Exception e) {
				throw new IllegalStateException("set everisk.libPath", e);
			}
		}
		return path;
	}
}
