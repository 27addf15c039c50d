/*
 * Runs a new MultiOpenChecker twice while the application's dataDir is rewritten. The first run
 * uses the normal per-user data path, the second a path inside another package's data directory.
 * Only the second run may produce a multi_open upload, and it must name that other package as
 * host_pkg. The original dataDir is restored in finally because the field is changed on the
 * context's ApplicationInfo object.
 */
package com.misarel.everisk.checkers.multiOpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.ApplicationInfo;

import com.misarel.everisk.Agent;
import com.misarel.everisk.StubHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MultiOpenCheckerTest {

	/**
	 * The app's own data directory is no clone; one inside another app's data is, and is
	 * uploaded with the cloning app's package.
	 */
	@Test
	public void uploadsOnlyARunInsideACloningApp() throws Exception {
		BackendServer server = StubHost.start(null);
		ApplicationInfo info = Agent.getContext().getApplicationInfo();
		String pkg = Agent.getContext().getPackageName();
		String dataDir = info.dataDir;
		try {
			info.dataDir = "/data/user/0/" + pkg;
			run();
			// The segment after /data/data/ is the package the upload must report as host_pkg.
			info.dataDir = "/data/data/com.lbe.parallel.intl/parallel_intl/0/" + pkg;
			run();
		} finally {
			info.dataDir = dataDir;
		}

		JSONObject upload = StubHost.await(server, "upload", "multi_open", 30);
		assertNotNull(upload);
		assertEquals("com.lbe.parallel.intl", upload.getJSONObject("copy_open").getString("host_pkg"));
		// One second of grace so that a late upload from either run would still be counted.
		Thread.sleep(1000);
		assertEquals(1, count(server, "multi_open"));
		server.stop();
	}

	/**
	 * Each call uses a new checker instance, so nothing the first run kept in its checker can hold
	 * back the second run.
	 */
	private static void run() {
		MultiOpenChecker checker = new MultiOpenChecker();
		checker.start();
		checker.check();
	}

	/**
	 * Counts received lines that start with the upload path, the type and a space. The trailing
	 * space stops a type from matching a longer type that begins with it, for example multi_open
	 * against multi_open_x.
	 */
	static int count(BackendServer server, String type) {
		int n = 0;
		for (String line : server.received()) {
			if (line.startsWith("/everisk/api/v4/receiver/upload " + type + " ")) {
				n++;
			}
		}
		return n;
	}
}
