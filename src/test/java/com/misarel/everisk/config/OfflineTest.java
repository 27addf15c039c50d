/*
 * Writes an offline configuration to a temporary file, points a.offlineConfPath at it and
 * registers a listener for the offline type root through the reflected listener map. It then sends
 * two env_check results through CheckerMsgManager. The one carrying drop_me is refused. The other
 * is accepted: it reaches the listener with hit_plot true and protol_type root, and starts the
 * alert activity whose body is the plot's message. No received request may contain /upload.
 */
package com.misarel.everisk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.misarel.everisk.core.loaderUtils.a;
import com.misarel.everisk.BaseCommonMessage;
import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerMsgManager;
import com.misarel.everisk.transport.AppCallbackTest;
import com.misarel.everisk.util.ReflectManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	/** Offline, a result passes the checker's filter, is split into offline types for the app's offline
	 *  listeners, runs the type's plot, and nothing goes to the server. */
	@Test
	public void offlineResultsAreFilteredSplitAndHandedToTheApp() throws Exception {
		File conf = File.createTempFile("offline", ".json");
		conf.deleteOnExit();
		// The file holds just one filter entry for sensitive_environment and one plot for root,
		// whose message, rooted, is what the alert body must carry.
		Files.write(conf.toPath(), ("{\"checker\":{\"sensitive_environment\":{\"filter_value\":[{\"key\":\"*drop_me\",\"value\":false}]}},"
				+ "\"plot\":{\"root\":{\"instruction\":{\"source\":\"offline\",\"title\":\"R\",\"message\":\"rooted\",\"action\":\"exit\"}}}}")
				.getBytes(StandardCharsets.UTF_8));
		a.offlineConfPath = conf.getPath();
		AppCallbackTest.Listener listener = new AppCallbackTest.Listener();
		@SuppressWarnings("unchecked")
		Map<String, Set<Object>> offlineListeners = (Map<String, Set<Object>>) ReflectManager.getRegisterOfflineListener();
		offlineListeners.put("root", Collections.<Object>singleton(listener));
		BackendServer server = StubHost.start(null);

		String header = BaseCommonMessage.headerString("env_check");
		// Both calls use the same header, checker name, type, action and final false, so only the
		// payload differs; this call's false result follows from the filter.
		assertFalse(CheckerMsgManager.getInstance().sendMsg("{\"root\":true,\"note\":\"drop_me\"}", header,
				"sensitive_environment", "env_check", "upload", false));
		assertTrue(CheckerMsgManager.getInstance().sendMsg("{\"root\":true,\"sys_conf\":[{\"usb_debug\":true}]}", header,
				"sensitive_environment", "env_check", "upload", false));
		Intent alert = null;
		// Each round sleeps 100 ms, runs the main looper's pending work and takes the next started
		// activity, for at most 100 rounds.
		for (int i = 0; i < 100 && alert == null; i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			alert = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(listener.result);
		assertEquals("root", listener.result.getString("protol_type"));
		assertTrue(listener.result.getBoolean("hit_plot"));
		assertNotNull(alert);
		assertEquals("rooted", new JSONObject(alert.getStringExtra("alertActionKey")).getString("body"));
		// Every received line is checked and, if it contains /upload, it becomes the assertion
		// message.
		for (String line : server.received()) {
			assertFalse(line, line.contains("/upload"));
		}
		server.stop();
	}
}
