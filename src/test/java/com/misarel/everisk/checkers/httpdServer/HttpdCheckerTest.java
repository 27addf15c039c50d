/*
 * Tests the local report viewer. Without the riskd_http flag file, HttpdChecker never creates its
 * server. With riskd_http and riskd_httpdata present and port 10086 held, it must serve on a
 * higher port a page that lists a cached message.
 */
package com.misarel.everisk.checkers.httpdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerMsg;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpdCheckerTest {

	/**
	 * Without its flag file the viewer stays closed; with it, it opens on the next free port
	 * when 10086 is taken, and its page lists a message that got no reply.
	 */
	@Test
	public void reportPageServedOnNextFreePort() throws Exception {
		BackendServer server = StubHost.start(null);
		HttpdChecker closed = new HttpdChecker();
		closed.start();
		Thread.sleep(500);
		// After half a second the closed checker's httpd must still be null.
		assertNull(closed.httpd);

		File flag = new File("riskd_http");
		File dataFlag = new File("riskd_httpdata");
		HttpdChecker checker = new HttpdChecker();
		// Holding 10086 on loopback forces the viewer onto another port. The cached debug message
		// has no reply, so the page should show it as a failure.
		try (ServerSocket taken = new ServerSocket(10086, 1, InetAddress.getLoopbackAddress())) {
			flag.createNewFile();
			dataFlag.createNewFile();
			HttpdSevices.cacheReport.add(new CheckerMsg("{\"protol_type\":\"debug\"}", "{}", "debug", "debug", "upload", false));
			checker.start();
			// Poll up to five seconds until httpd exists and reports a listening port.
			for (int i = 0; i < 50 && (checker.httpd == null || checker.httpd.getListeningPort() < 0); i++) {
				Thread.sleep(100);
			}
			assertTrue(checker.httpd.getListeningPort() > 10086);

			HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:"
					+ checker.httpd.getListeningPort() + "/").openConnection();
			assertEquals(200, page.getResponseCode());
			String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.contains("debug") && html.contains("failure"));
		} finally {
			// The flag files sit in the working directory and the report cache is static, so both
			// are cleared even on failure.
			flag.delete();
			dataFlag.delete();
			HttpdSevices.cacheReport.clear();
			if (checker.httpd != null) {
				checker.httpd.stop();
			}
		}
		server.stop();
	}
}
