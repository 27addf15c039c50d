package com.misarel.everisk.checkers.httpdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.callback.CallbackManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpdCheckerTest {

	/**
	 * Without its flag file (in data/local/tmp) the viewer stays closed; with it, it opens on the
	 * next free port when 10086 is taken, on loopback only, and its page lists a message that got
	 * no reply. A full cache drops its oldest reports.
	 */
	@Test
	public void reportPageServedOnNextFreePort() throws Exception {
		BackendServer server = StubHost.start(null);
		HttpdChecker closed = new HttpdChecker();
		closed.start();
		Thread.sleep(500);
		assertNull(closed.httpd);

		File dir = new File("data/local/tmp");
		File flag = new File(dir, "riskd_http");
		File dataFlag = new File(dir, "riskd_httpdata");
		HttpdChecker checker = new HttpdChecker();
		try (ServerSocket taken = new ServerSocket(10086, 1, InetAddress.getLoopbackAddress())) {
			dir.mkdirs();
			flag.createNewFile();
			dataFlag.createNewFile();
			HttpdSevices.cacheReport.add(new CheckerMsg("{\"protol_type\":\"debug\"}", "{}", "debug", "debug", "upload", false));
			checker.start();
			for (int i = 0; i < 50 && (checker.httpd == null || checker.httpd.getListeningPort() < 0); i++) {
				Thread.sleep(100);
			}
			assertTrue(checker.httpd.getListeningPort() > 10086);

			HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:"
					+ checker.httpd.getListeningPort() + "/").openConnection();
			assertEquals(200, page.getResponseCode());
			String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.contains("debug") && html.contains("failure"));
			for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(n.getInetAddresses())) {
					if (!a.isLoopbackAddress()) {
						try (Socket s = new Socket(a, checker.httpd.getListeningPort())) {
							fail("page reachable on " + a);
						} catch (IOException refused) {
						}
					}
				}
			}

			HttpdSevices.cacheReport.clear();
			for (int i = 0; i < 1000; i++) {
				HttpdSevices.cacheReport.add(new CheckerMsg("{}", "{}", "debug", "debug", "upload", false));
			}
			CheckerMsg oldest = HttpdSevices.cacheReport.get(0);
			CheckerMsg recent = HttpdSevices.cacheReport.get(999);
			CallbackManager.instance().execCallback(new CheckerMsg("{}", "{}", "debug", "debug", "upload", false), true);
			assertFalse(HttpdSevices.cacheReport.contains(oldest));
			assertTrue(HttpdSevices.cacheReport.contains(recent));
		} finally {
			flag.delete();
			dataFlag.delete();
			for (File f = dir; f != null; f = f.getParentFile()) {
				f.delete();
			}
			HttpdSevices.cacheReport.clear();
			if (checker.httpd != null) {
				checker.httpd.stop();
			}
		}
		server.stop();
	}
}
