/*
 * Checks that an upload sent through CheckerMsgManager reaches a listener registered in the loader
 * class's listeners map under the message's type, and that it also reaches the server. The
 * listener gets the sent JSON with the header's agent_id merged in. Delivery goes through the main
 * looper, so the test polls by sleeping and then idling Robolectric's main looper until the result
 * field is set.
 */
package com.misarel.everisk.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.misarel.everisk.BaseCommonMessage;
import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerMsgManager;
import com.misarel.everisk.core.loaderUtils.a;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AppCallbackTest {

	/**
	 * Has the onResult(Object, JSONObject) shape that the listeners map holds; the fields are
	 * volatile so the polling loop sees a write made from any thread.
	 */
	public static class Listener {
		public volatile Object type;
		public volatile JSONObject result;

		public void onResult(Object type, JSONObject result) {
			this.type = type;
			this.result = result;
		}
	}

	/** An upload reaches the app's listener for its type, header merged in, on the main thread. */
	@Test
	public void uploadReachesTheAppListener() throws Exception {
		Listener listener = new Listener();
		a.listeners.put("cb_test", Collections.<Object>singleton(listener));
		BackendServer server = StubHost.start(null);

		CheckerMsgManager.getInstance().sendMsg("{\"v\":1}", BaseCommonMessage.headerString("cb_test"),
				"cb", "cb_test", "upload", false);
		// Polls up to 100 rounds of 100 ms, about 10 seconds; idling runs the tasks posted to the
		// main looper, which is where the listener call is expected.
		for (int i = 0; i < 100 && listener.result == null; i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(listener.result);
		assertEquals("cb_test", listener.type);
		assertEquals(1, listener.result.getInt("v"));
		// agent_id is not in the sent body {"v":1}, so it can only have come from the header built
		// by headerString.
		assertEquals("test-agent", listener.result.getString("agent_id"));
		assertNotNull(StubHost.await(server, "upload", "cb_test", 10));
		server.stop();
	}
}
