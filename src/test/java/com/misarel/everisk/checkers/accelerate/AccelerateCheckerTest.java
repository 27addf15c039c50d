/*
 * Starts the agent through StubHost and then the checker engine. It runs the accelerate checker's
 * check three times by hand and expects no speed0 upload within three seconds, because the
 * Robolectric clock runs at normal speed.
 */
package com.misarel.everisk.checkers.accelerate;

import static org.junit.Assert.assertNull;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccelerateCheckerTest {

	/** Three native speed probes of a clock that runs true report nothing. */
	@Test
	public void steadyClockIsNotReported() throws Exception {
		BackendServer server = StubHost.start(null);
		CheckerEngine.getInstance().start(true);
		AccelerateChecker checker = (AccelerateChecker) CheckerEngine.getInstance().getChecker("accelerate");
		for (int i = 0; i < 3; i++) {
			checker.check();
		}
		assertNull(StubHost.await(server, "upload", "speed0", 3));
		server.stop();
	}
}
