/*
 * Starts a stub backend whose configuration sets an update period of 3600, switches dev_info off,
 * gives udid_sync a period of 77, disables compression and sets HTTP wait times of 3, 3 and 9.
 * Before the engine starts, ConfigChecker has no http_time section. Once start(true) returns, the
 * configuration must already be applied, so the assertions read it at once.
 */
package com.misarel.everisk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.util.SysHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {

	/** The downloaded configuration sets periods, switches checkers off and turns compression off; before it, every section reads empty. */
	@Test
	public void downloadedConfigurationIsApplied() throws Exception {
		BackendServer server = StubHost.start("{\"checker\":{\"config\":{\"update_slice_time\":3600},"
				+ "\"dev_info\":{\"switch\":false},\"udid_sync\":{\"period\":77}},"
				+ "\"infrastructure\":{\"compression\":{\"enable\":false}},"
				+ "\"other\":{\"http_time\":{\"wait_time_base\":3,\"wait_time_step_value\":3,\"wait_time_max\":9}}}");
		assertNull(ConfigChecker.getConf("http_time"));

		CheckerEngine.getInstance().start(true);
		assertTrue(ConfigChecker.hasInitConfiguration());
		assertEquals(3, ConfigChecker.getConf("http_time").getInt("wait_time_base"));
		assertFalse(SysHelper.compressEnabled);
		// With its switch set to false, dev_info has no checker under that name; the devinfo await
		// below confirms nothing was sent for it either.
		assertNull(CheckerEngine.getInstance().getChecker("dev_info"));
		// The configured period of 77 comes back as the string trigger parameter of udid_sync's
		// default checker config.
		assertEquals("77", CheckerEngine.getInstance().getChecker("udid_sync").getDefaultCheckerConfig().getTriggerParam());
		assertNotNull(StubHost.await(server, "upload", "start", 20));
		assertNull(StubHost.await(server, "upload", "devinfo", 1));
		server.stop();
	}
}
