/*
 * Checks that an upload the server misses is retried once a server answers and that the uploads
 * queued behind it follow in send order. With the first server stopped, three uploads of type
 * order_test are sent while a callback registered for "order" counts failures. The test expects
 * exactly one failure, so only the first upload is tried while the others wait. A second server
 * then takes over through everisk.url, and the n values are read back from its received lines.
 */
package com.misarel.everisk.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.misarel.everisk.BaseCommonMessage;
import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.CheckerMsgManager;
import com.misarel.everisk.transport.callback.CallbackManager;
import com.misarel.everisk.transport.callback.ICallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UploadRetryTest {

	/** An upload the server misses is sent again until it lands, and the uploads behind it follow in order. */
	@Test
	public void failedUploadIsRetriedAndLaterOnesFollowInOrder() throws Exception {
		BackendServer first = StubHost.start(null);
		assertNotNull(StubHost.await(first, "keepalive", "keepalive", 20));
		Thread.sleep(500);
		first.stop();

		final AtomicInteger failures = new AtomicInteger();
		// Registered under "order", the value sendMsg gets as its third argument below.
		CallbackManager.registerCallback(new ICallback() {
			public void onSuccess(CheckerMsg result) {
			}
			public void onFailure(CheckerMsg result) {
				failures.incrementAndGet();
			}
		}, "order");
		for (int n = 1; n <= 3; n++) {
			CheckerMsgManager.getInstance().sendMsg("{\"n\":" + n + "}", BaseCommonMessage.headerString("order_test"),
					"order", "order_test", "upload", false);
		}
		for (int i = 0; i < 100 && failures.get() == 0; i++) {
			Thread.sleep(100);
		}
		// A count above 1 would mean a later upload was also tried against the stopped server
		// instead of waiting.
		assertEquals(1, failures.get());

		BackendServer second = BackendServer.start(new File("stubs/config.json"));
		System.setProperty("everisk.url", second.url());
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < 200 && order.size() < 3; i++) {
			Thread.sleep(100);
			// The list is rebuilt from every received line each round, so no line is counted twice
			// as received() grows.
			order.clear();
			for (String line : second.received()) {
				// A received line is path, protol_type and body joined by spaces, so " order_test
				// " matches the protol_type field, and the body starts at the first '{'.
				if (line.contains(" order_test ")) {
					order.add(new JSONObject(line.substring(line.indexOf('{'))).getInt("n"));
				}
			}
		}
		assertEquals(List.of(1, 2, 3), order);
		second.stop();
	}
}
