package com.misarel.everisk.checkers.https;

import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.checkers.host.SysProxy;
import com.misarel.everisk.util.EveriskLog;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTPS interception risk: a proxy set for HTTPS, or a CA certificate that the user installed,
 * which lets whoever holds it read the app's HTTPS traffic. Uploaded when found or changed.
 */
public class HttpsChecker extends PeriodicChecker {
	public static final String NAME = "https";

	protected String cacheMessage = "";

	public HttpsChecker() {
		super(NAME, 30);
	}

	@Override
	public void check() {
		EveriskLog.i("https check start");
		JSONObject jData = processData();
		if (jData != null) {
			push("upload", NAME, jData.toString());
		}
	}

	/**
	 * {"proxy":{host,port}, "user_ca":[{alias,subject}]}, or null when neither is found or
	 * nothing changed since the last upload.
	 */
	public JSONObject processData() {
		JSONObject object = new JSONObject();
		try {
			JSONObject proxy = SysProxy.getHttpsDefaultProxy();
			if (proxy.length() != 0) {
				object.put("proxy", proxy);
			}
			JSONArray userCa = getUserCaCerts();
			if (userCa.length() != 0) {
				object.put("user_ca", userCa);
			}
		} catch (Exception e) {
			EveriskLog.e("processData->Error", e);
		}
		if (object.length() == 0 || cacheMessage.equals(object.toString())) {
			return null;
		}
		cacheMessage = object.toString();
		return object;
	}

	/**
	 * The Android CA store names certificates added by the user "user:<hash>".
	 */
	private JSONArray getUserCaCerts() {
		JSONArray certs = new JSONArray();
		try {
			KeyStore ks = KeyStore.getInstance("AndroidCAStore");
			ks.load(null, null);
			Enumeration<String> aliases = ks.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (alias.startsWith("user:")) {
					JSONObject cert = new JSONObject();
					cert.put("alias", alias);
					cert.put("subject", ((X509Certificate) ks.getCertificate(alias)).getSubjectX500Principal().getName());
					certs.put(cert);
				}
			}
		} catch (Exception e) {
			EveriskLog.d("AndroidCAStore not readable: " + e);
		}
		return certs;
	}
}
