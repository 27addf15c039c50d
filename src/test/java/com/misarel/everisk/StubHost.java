package com.misarel.everisk;

import com.misarel.everisk.core.loaderUtils.a;
import com.misarel.everisk.util.FR;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.BackendServer;

/**
 * Test helper: starts the stand-in server (with stubs/config.json, or the configuration JSON
 * given), points the loader stand-in's settings at it and starts the agent as the loader does,
 * through FR.initAgent with the stand-in native library.
 */
public class StubHost {

	public static BackendServer start(String configuration) throws Exception {
		File config = new File("stubs/config.json");
		if (configuration != null) {
			config = File.createTempFile("config", ".json");
			config.deleteOnExit();
			Files.write(config.toPath(), ("{\"configuration\":" + configuration + "}").getBytes(StandardCharsets.UTF_8));
		}
		BackendServer server = BackendServer.start(config);
		System.setProperty("everisk.url", server.url());
		System.setProperty("everisk.agentId", "test-agent");
		System.setProperty("everisk.udid", "test-udid");
		FR.initAgent(RuntimeEnvironment.getApplication(), a.libPath());
		return server;
	}

	/** Body of the first message the server got on receiver/{path} with that protol_type, or null after the wait. */
	public static JSONObject await(BackendServer server, String path, String type, int seconds) throws Exception {
		String prefix = "/everisk/api/v4/receiver/" + path + " " + type + " ";
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(200)) {
			for (String line : server.received()) {
				if (line.startsWith(prefix)) {
					return new JSONObject(line.substring(prefix.length()));
				}
			}
		}
		return null;
	}
}
