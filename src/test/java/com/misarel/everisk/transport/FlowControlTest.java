/*
 * Checks flow control switched on through the g_key the loader hands out. The agent should stay in
 * ONLY_KEEPALIVE, sending keepalives without creating the config checker. A keepalive answer with
 * keep_running false should then move it to STOP_RUNNING, turn the global switch off and end all
 * sending. Pointing everisk.url at a second server changes the keepalive answer in mid-run.
 */
package com.misarel.everisk.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.misarel.everisk.Agent;
import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.transport.flowcontrol.FlowMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FlowControlTest {

	/** The loader's key turns flow control on: keepalive only, no full start behind the refused licence, and keep_running false stops sending. */
	@Test
	public void loaderKeyKeepsKeepaliveOnlyUntilServerStops() throws Exception {
		// Set before the agent starts, so the g_key it reads already turns flow control on.
		System.setProperty("everisk.gKey", "{\"flow_control\":true}");
		BackendServer first = StubHost.start(null);
		assertEquals(FlowMode.ONLY_KEEPALIVE, Agent.iFlowControl.getFlowMode());
		assertNotNull(StubHost.await(first, "keepalive", "keepalive", 20));
		// After another second the mode must be unchanged and there must still be no config
		// checker, since the server's licence is always refused.
		Thread.sleep(1000);
		assertEquals(FlowMode.ONLY_KEEPALIVE, Agent.iFlowControl.getFlowMode());
		assertNull(CheckerEngine.getInstance().getChecker("config"));

		BackendServer second = KeepaliveTest.startAnswering("{\"keep_running\":false}");
		System.setProperty("everisk.url", second.url());
		// Polls up to 300 rounds of 100 ms, about 30 seconds, for a keepalive to the second server
		// to be answered.
		for (int i = 0; i < 300 && Agent.iFlowControl.getFlowMode() != FlowMode.STOP_RUNNING; i++) {
			Thread.sleep(100);
		}
		assertEquals(FlowMode.STOP_RUNNING, Agent.iFlowControl.getFlowMode());
		assertFalse(Agent.getGlobalEnable());
		int received = second.received().size();
		// An unchanged count of received lines after six quiet seconds shows that nothing at all
		// is sent after the stop.
		Thread.sleep(6000);
		assertEquals(received, second.received().size());
		first.stop();
		second.stop();
	}
}
