package com.misarel.everisk.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.BaseCommonMessage;
import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.CheckerMsgManager;
import com.misarel.everisk.transport.storage.persistence.CheckerDB;
import com.misarel.everisk.transport.storage.persistence.ProtectedMsg;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

	/** A to_persist upload the server misses is kept in the database, and kept messages, this run's and an earlier run's, are sent and then dropped from it. */
	@Test
	public void keptMessagesAreResentAndThenDeleted() throws Exception {
		BackendServer first = StubHost.start(null);
		assertNotNull(StubHost.await(first, "keepalive", "keepalive", 20));
		Thread.sleep(500);
		first.stop();

		String header = BaseCommonMessage.headerString("persist_test");
		CheckerMsg earlier = new CheckerMsg("{\"run\":\"earlier\"}", header, "persist", "persist_test", "upload", true);
		assertTrue(CheckerDB.instance().addCheckerMsg(Collections.singletonList(earlier)));
		CheckerMsgManager.getInstance().sendMsg("{\"run\":\"this\"}", header, "persist", "persist_test", "upload", true);
		for (int i = 0; i < 100 && kept() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, kept());

		BackendServer second = BackendServer.start(new File("stubs/config.json"));
		System.setProperty("everisk.url", second.url());
		for (int i = 0; i < 400 && kept() > 0; i++) {
			Thread.sleep(100);
		}
		assertNull(CheckerDB.instance().loadCheckerMsg(10));
		int sent = 0;
		for (String line : second.received()) {
			sent += line.contains("\"run\":\"earlier\"") || line.contains("\"run\":\"this\"") ? 1 : 0;
		}
		assertEquals(2, sent);
		second.stop();
	}

	/** A kept message whose checker name failed to encrypt does not stop later kept messages from decoding. */
	@Test
	public void nullNameDoesNotSpoilLaterMessages() throws Exception {
		String header = "{\"protol_type\":\"persist_test\"}";
		assertNotNull(new ProtectedMsg(new CheckerMsg("{}", header, null, "persist_test", "upload", true)).createCheckerMsg());
		CheckerMsg later = new ProtectedMsg(new CheckerMsg("{}", header, "persist", "persist_test", "upload", true)).createCheckerMsg();
		assertEquals("persist", later.checkerName);
	}

	private static int kept() {
		List<CheckerMsg> kept = CheckerDB.instance().loadCheckerMsg(10);
		return kept == null ? 0 : kept.size();
	}
}
