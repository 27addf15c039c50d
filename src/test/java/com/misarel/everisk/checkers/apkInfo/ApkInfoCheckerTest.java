package com.misarel.everisk.checkers.apkInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.apkInfo.impl.ScanApkInfo;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApkInfoCheckerTest {

	/** Uninstalls found by two scans before the pending list is drained are all reported. */
	@Test
	public void uninstallsOfTwoScansAreAllReported() throws Exception {
		BackendServer server = StubHost.start(null);
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo b = new PackageInfo();
		b.packageName = "com.example.b";
		b.applicationInfo = new ApplicationInfo();
		b.applicationInfo.packageName = b.packageName;
		shadowOf(app.getPackageManager()).installPackage(b);
		Field cache = ScanApkInfo.class.getDeclaredField("appsInfoMgr");
		cache.setAccessible(true);
		cache.set(null, new JSONObject().put("com.example.a", entry("com.example.a")).put(b.packageName, entry(b.packageName)));
		ScanApkInfo scan = ScanApkInfo.getInstance();
		scan.scanInsApkInfo(app);
		shadowOf(app.getPackageManager()).removePackage(b.packageName);
		scan.scanInsApkInfo(app);

		String sent = scan.getApkInfoMsg().toString();
		assertTrue(sent, sent.contains("com.example.a") && sent.contains("com.example.b"));
		server.stop();
	}

	private static JSONObject entry(String pkg) throws Exception {
		return new JSONObject().put("self_md5", "md5").put("pkg_name", pkg).put("app_info", new JSONObject().put("pkg_name", pkg));
	}
}
