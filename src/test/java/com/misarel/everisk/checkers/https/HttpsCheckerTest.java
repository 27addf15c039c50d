/*
 * Checks the HTTPS proxy checker, driven directly through start and check against a stub backend.
 * A proxy read from the https.proxyHost and https.proxyPort system properties must be uploaded
 * once while it stays unchanged, and nothing may be uploaded while no proxy is set.
 */
package com.misarel.everisk.checkers.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.misarel.everisk.StubHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpsCheckerTest {

	/**
	 * No HTTPS proxy, nothing to upload; a proxy set for HTTPS is uploaded once, not again while
	 * it stays the same.
	 */
	@Test
	public void uploadsAnHttpsProxyOnce() throws Exception {
		BackendServer server = StubHost.start(null);
		HttpsChecker checker = new HttpsChecker();
		checker.start();
		// This check runs before any proxy property is set, so it must send nothing; if it did,
		// the count of https uploads below would reach 2.
		checker.check();
		try {
			System.setProperty("https.proxyHost", "127.0.0.8");
			System.setProperty("https.proxyPort", "8888");
			checker.check();
			checker.check();
		} finally {
			// Cleared in finally so the proxy properties cannot leak into later tests running in
			// the same JVM.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}

		JSONObject upload = StubHost.await(server, "upload", "https", 30);
		assertNotNull(upload);
		assertEquals("127.0.0.8", upload.getJSONObject("proxy").getString("host"));
		assertEquals(8888, upload.getJSONObject("proxy").getInt("port"));
		// One more second after the first upload lets a late duplicate arrive, so it would be
		// counted before the exact count of one is asserted.
		Thread.sleep(1000);
		int uploads = 0;
		for (String line : server.received()) {
			if (line.startsWith("/everisk/api/v4/receiver/upload https ")) {
				uploads++;
			}
		}
		assertEquals(1, uploads);
		server.stop();
	}
}
