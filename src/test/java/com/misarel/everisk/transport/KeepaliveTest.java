/*
 * Checks how the agent acts on a keepalive answer by using a second server whose keepalive reply
 * carries extra keys. startAnswering writes a temporary config file, and BackendServer copies that
 * file's keepalive object into every keepalive answer. Switching everisk.url to that server makes
 * the next keepalive land there. The instruction is expected to start an activity whose
 * alertActionKey extra holds title, body and action. global false is expected to disable the agent
 * so that later sendMsg calls return false.
 */
package com.misarel.everisk.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;

import com.misarel.everisk.Agent;
import com.misarel.everisk.BaseCommonMessage;
import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerMsgManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class KeepaliveTest {

	/** A keepalive answer's instruction opens the loader's alert, and its global switch-off stops further sends. */
	@Test
	public void keepaliveAnswerShowsInstructionAndSwitchesOff() throws Exception {
		BackendServer first = StubHost.start(null);
		// The instruction's message M is expected back under body, not message, in the alert
		// extra.
		BackendServer second = startAnswering("{\"instruction\":{\"source\":\"s1\",\"title\":\"T\",\"message\":\"M\","
				+ "\"action\":\"exit\"},\"global\":false}");
		System.setProperty("everisk.url", second.url());
		assertNotNull(StubHost.await(second, "keepalive", "keepalive", 20));

		Intent alert = null;
		// Polls up to 200 rounds of 100 ms; getNextStartedActivity stays null until idling the
		// main looper has let the posted activity start run.
		for (int i = 0; i < 200 && alert == null; i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			alert = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(alert);
		JSONObject shown = new JSONObject(alert.getStringExtra("alertActionKey"));
		assertEquals("T", shown.getString("title"));
		assertEquals("M", shown.getString("body"));
		assertEquals("exit", shown.getString("action"));

		assertFalse(Agent.getGlobalEnable());
		// Once the global switch is off, sendMsg answers false instead of queuing the upload.
		assertFalse(CheckerMsgManager.getInstance().sendMsg("{}", BaseCommonMessage.headerString("off_test"),
				"off", "off_test", "upload", false));
		first.stop();
		second.stop();
	}

	/** A stand-in server whose keepalive answers also carry these keys. */
	static BackendServer startAnswering(String keepalive) throws Exception {
		File config = File.createTempFile("config", ".json");
		config.deleteOnExit();
		// BackendServer's constructor reads configuration with getJSONObject, so an empty one must
		// be present; the keepalive text is spliced in raw and must itself be valid JSON.
		String content = "{\"configuration\":{},\"keepalive\":" + keepalive + "}";
		Files.write(config.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return BackendServer.start(config);
	}
}
