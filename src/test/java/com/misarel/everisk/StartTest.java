/*
 * Runs an agent startup test under Robolectric. StubHost.start launches a BackendServer with
 * stubs/config.json, sets the agent's system properties and calls FR.initAgent. The test then
 * reads the licence download request the server logged and the first keepalive it received.
 */
package com.misarel.everisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.checkers.CheckerEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The start: the licence the server refuses leaves init in keepalive-only mode, and keepalives get answered. */
	@Test
	public void refusedLicenceStartsKeepaliveOnly() throws Exception {
		BackendServer server = StubHost.start(null);

		// The first download body must name the licence in its type array. The checker engine must
		// then hold a keepalive checker but no config checker.
		JSONObject licence = StubHost.await(server, "download", "download", 1);
		assertEquals("license", licence.getJSONArray("type").getString(0));
		assertNull(CheckerEngine.getInstance().getChecker("config"));
		assertNotNull(CheckerEngine.getInstance().getChecker("keepalive"));

		JSONObject keepalive = StubHost.await(server, "keepalive", "keepalive", 20);
		assertEquals("test-agent", keepalive.getString("agent_id"));
		// Agent.getServerTimeStamp stays 0 until it is set. Poll up to 50 times at 100 ms, about
		// five seconds, before requiring a positive value.
		for (int i = 0; i < 50 && Agent.getServerTimeStamp() == 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(Agent.getServerTimeStamp() > 0);
		server.stop();
	}
}
