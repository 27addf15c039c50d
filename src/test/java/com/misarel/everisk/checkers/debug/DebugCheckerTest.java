/*
 * Starts the agent and checker engine, then requires that no debug upload arrives within four
 * seconds. Once a socket listens on loopback port 23946, a debug upload with type ida_server and
 * that port must arrive within ten seconds.
 */
package com.misarel.everisk.checkers.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DebugCheckerTest {

	/** Nothing is reported until a debug server listens on its port, then that port is. */
	@Test
	public void listeningDebugServerIsReported() throws Exception {
		BackendServer server = StubHost.start(null);
		CheckerEngine.getInstance().start(true);
		assertNull(StubHost.await(server, "upload", "debug", 4));

		// try-with-resources closes the listening socket at the end of the block, even when an
		// assertion fails, so the port is freed.
		try (ServerSocket debugServer = new ServerSocket(23946, 1, InetAddress.getLoopbackAddress())) {
			JSONObject debug = StubHost.await(server, "upload", "debug", 10);
			assertNotNull(debug);
			assertEquals("ida_server", debug.getString("type"));
			assertEquals(23946, debug.getInt("port"));
		}
		server.stop();
	}
}
