package com.misarel.everisk.checkers.resign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.OneTimeChecker;
import com.misarel.everisk.checkers.gameCheating.impl.ApkChecker;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.HashUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Reports the certificate the app is signed with, so that the server can tell a re-signed
 * (repackaged) app from the one it knows. The certificate is read from the APK file itself, as
 * PackageManager can be hooked to hand out the original signature. Hooked is true when
 * PackageManager's signature is not one of the APK's certificates.
 */
public class ResignChecker extends OneTimeChecker {
	public static final String NAME = "resign";

	public ResignChecker() {
		super(NAME);
	}

	@Override
	public void check() {
		EveriskLog.i("resign check start");
		JSONObject jData = processData();
		if (jData != null) {
			push("upload", NAME, jData.toString());
		}
	}

	/**
	 * {"resign":{"hooked":bool, "cert_md5":APK certificate md5, "pm_cert_md5":PackageManager's}},
	 * or null when PackageManager gives no signature.
	 */
	@SuppressWarnings("deprecation")
	public JSONObject processData() {
		JSONObject data = null;
		try {
			Context context = Agent.getContext();
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (pkgInfo.signatures == null || pkgInfo.signatures.length == 0) {
				EveriskLog.i("resign: no signature from PackageManager");
				return null;
			}
			Signature pmSig = pkgInfo.signatures[0];
			String pmCertMd5 = HashUtil.getMD5(pmSig.toByteArray());
			String certMd5 = pmCertMd5;
			boolean hooked = false;
			// An APK signed only with the v2/v3 scheme has no JAR certificates; then PackageManager's
			// answer is all there is.
			List<String> apkCerts = ApkChecker.getInstance().getSignaturesFromApk(new File(context.getApplicationInfo().sourceDir));
			if (!apkCerts.isEmpty()) {
				certMd5 = HashUtil.getMD5(new Signature(apkCerts.get(0)).toByteArray());
				hooked = !apkCerts.contains(pmSig.toCharsString());
			}
			JSONObject resign = new JSONObject();
			resign.put("hooked", hooked);
			resign.put("cert_md5", certMd5);
			resign.put("pm_cert_md5", pmCertMd5);
			data = new JSONObject();
			data.put("resign", resign);
		} catch (Exception e) {
			EveriskLog.e("processData->Error", e);
			data = null;
		}
		return data;
	}
}
