/*
 * Tests emulator detection. The emulator checker first runs on Robolectric's default build, where
 * no emulator upload may arrive and emuCheckFlag must stay false. It then runs again after the
 * hardware is set to ranchu.
 */
package com.misarel.everisk.checkers.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EmulatorCheckerTest {

	/** A device build passes; the emulator's goldfish/ranchu hardware is uploaded and flagged. */
	@Test
	public void emulatorHardwareIsReported() throws Exception {
		BackendServer server = StubHost.start(null);
		CheckerEngine.getInstance().start(true);
		EmulatorChecker checker = (EmulatorChecker) CheckerEngine.getInstance().getChecker("emulator");
		checker.check();
		assertNull(StubHost.await(server, "upload", "emulator", 3));
		assertFalse(EmulatorChecker.emuCheckFlag);

		// ShadowBuild.setHardware changes Build.HARDWARE for this run. The next check must upload
		// an android_emulator report and set the static emuCheckFlag.
		ShadowBuild.setHardware("ranchu");
		checker.check();
		JSONObject emulator = StubHost.await(server, "upload", "emulator", 20);
		assertNotNull(emulator);
		assertEquals("android_emulator", emulator.getString("type"));
		assertTrue(EmulatorChecker.emuCheckFlag);
		server.stop();
	}
}
