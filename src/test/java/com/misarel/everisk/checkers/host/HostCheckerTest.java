/*
 * Tests proxy detection. A custom default ProxySelector sends only path-less URIs through an HTTP
 * proxy at proxy.test:3128, and the host checker runs once. The test waits for a host_fraud upload
 * that names that proxy, gives port 3128 under wlan and traces the route to the server's host.
 */
package com.misarel.everisk.checkers.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HostCheckerTest {

	/**
	 * A proxy set for the business host is uploaded with the route to that host; the same
	 * finding again is not.
	 */
	@Test
	public void proxyForBusinessHostIsReportedOnce() throws Exception {
		BackendServer server = StubHost.start(null);
		CheckerEngine.getInstance().start(true);
		HostChecker checker = (HostChecker) CheckerEngine.getInstance().getChecker("host");
		ProxySelector system = ProxySelector.getDefault();
		// only the business URL itself goes by the proxy, so the uploads still reach the server
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(uri.getPath() == null || uri.getPath().isEmpty()
						? new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.test", 3128))
						: Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			checker.check();
			JSONObject host = null;
			// Poll up to 100 times at 200 ms, about twenty seconds, for a report that mentions the
			// proxy.
			for (int i = 0; i < 100 && host == null; i++) {
				Thread.sleep(200);
				host = proxyReport(server);
			}
			assertNotNull(host);
			assertEquals(3128, host.getJSONObject("wlan").getInt("port"));
			assertEquals(new URL(server.url()).getHost(), host.getJSONObject("traceroute").getString("host"));
			// A second processData for the same finding must return null, so it is not reported
			// twice.
			assertNull(checker.processData());
		} finally {
			// The selector is JVM-wide, so it is restored even when an assertion fails.
			ProxySelector.setDefault(system);
		}
		server.stop();
	}

	/**
	 * Returns the body of the first logged host_fraud upload whose line mentions proxy.test, or
	 * null if none does yet.
	 */
	private static JSONObject proxyReport(BackendServer server) throws Exception {
		String prefix = "/everisk/api/v4/receiver/upload host_fraud ";
		for (String line : server.received()) {
			if (line.startsWith(prefix) && line.contains("proxy.test")) {
				return new JSONObject(line.substring(prefix.length()));
			}
		}
		return null;
	}
}
