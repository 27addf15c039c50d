/*
 * Lets the stub backend complete its default download, then counts the received request lines that
 * carry a license key. ConfigEngine.loadPolicy is called again and must return false without the
 * count changing, so the kept refusal is used without a new request.
 */
package com.misarel.everisk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.misarel.everisk.StubHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LicenceCacheTest {

	/** The licence the server refused is kept, and the kept one is still refused without asking again. */
	@Test
	public void keptRefusedLicenceStaysRefused() throws Exception {
		BackendServer server = StubHost.start(null);
		// Waits for the download request, so the first licence exchange has already happened when
		// the requests are counted.
		assertNotNull(StubHost.await(server, "download", "download", 1));
		int asked = licenceQuestions(server);

		assertFalse(ConfigEngine.getInstance().loadPolicy());
		assertEquals(asked, licenceQuestions(server));
		server.stop();
	}

	/**
	 * A line counts once when it contains the quoted key license anywhere, however often the key
	 * appears in it.
	 */
	private static int licenceQuestions(BackendServer server) {
		int count = 0;
		for (String line : server.received()) {
			count += line.contains("\"license\"") ? 1 : 0;
		}
		return count;
	}
}
