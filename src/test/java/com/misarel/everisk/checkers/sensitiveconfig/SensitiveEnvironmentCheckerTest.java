/*
 * Takes the SensitiveEnvironmentChecker held by the started engine and runs check before and after
 * installing the package named by XPOSED in the shadow package manager. Before the install, no
 * env_check line may mention that package after a 2 s wait. After it, the test polls up to 100
 * times at 200 ms and requires the first risk frame to have a path of length one.
 */
package com.misarel.everisk.checkers.sensitiveconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.misarel.everisk.Agent;
import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SensitiveEnvironmentCheckerTest {

	private static final String XPOSED = "de.robv.android.xposed.installer";

	/** The Xposed installer goes unreported while absent, and as a risk frame once installed. */
	@Test
	public void installedXposedIsReported() throws Exception {
		BackendServer server = StubHost.start(null);
		CheckerEngine.getInstance().start(true);
		SensitiveEnvironmentChecker checker =
				(SensitiveEnvironmentChecker) CheckerEngine.getInstance().getChecker(SensitiveEnvironmentChecker.NAME);
		checker.check();
		// Fixed wait: an upload naming the package would have to arrive within these 2 s to fail
		// the assertNull below.
		Thread.sleep(2000);
		assertNull(xposedFrame(server));

		PackageInfo info = new PackageInfo();
		info.packageName = XPOSED;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = XPOSED;
		shadowOf(Agent.getContext().getPackageManager()).installPackage(info);
		checker.check();
		JSONObject frame = null;
		for (int i = 0; i < 100 && frame == null; i++) {
			Thread.sleep(200);
			frame = xposedFrame(server);
		}
		assertNotNull(frame);
		assertEquals(1, frame.getJSONArray("path").length());
		server.stop();
	}

	/**
	 * Scans received lines for an env_check upload that mentions XPOSED anywhere in its text. It
	 * parses the JSON after the prefix and returns the first element of its risk_frame array, or
	 * null when no line matches. A matching line without risk_frame makes getJSONArray throw
	 * JSONException.
	 */
	private static JSONObject xposedFrame(BackendServer server) throws Exception {
		String prefix = "/everisk/api/v4/receiver/upload env_check ";
		for (String line : server.received()) {
			if (line.startsWith(prefix) && line.contains(XPOSED)) {
				return new JSONObject(line.substring(prefix.length())).getJSONArray("risk_frame").getJSONObject(0);
			}
		}
		return null;
	}
}
