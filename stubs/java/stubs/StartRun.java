package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.misarel.everisk.core.loaderUtils.a;
import com.misarel.everisk.util.FR;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * THE START (not a test: the README runs it with -Dtest=StartRun). Plays the loader and the app
 * around the SDK under Robolectric: starts stubs.BackendServer on a free loopback port, points
 * the loader stand-in's settings at it, registers an app listener that prints what it gets,
 * calls FR.initAgent(context, libPath), runs for start.seconds (default 30) and prints what the
 * server received. Expected with the refused licence: keepalive-only mode, keepalives arriving.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

	/** The app's listener, as the loader's RiskStubAPI holds it. */
	public static class PrintingListener {
		public void onResult(Object type, JSONObject data) {
			System.out.println("[app] " + type + ": " + data);
		}
	}

	private static final String[] RESULT_TYPES = {"devinfo", "start", "modify", "crash", "emulator", "debug",
			"apkinfo", "moc_dev", "host_fraud", "speed0", "inject", "userdata", "env_check", "gyroscope"};

	@Test
	public void start() throws Exception {
		int seconds = Integer.getInteger("start.seconds", 30);
		BackendServer server = BackendServer.start(new File(System.getProperty("everisk.config", "stubs/config.json")));
		System.setProperty("everisk.url", server.url());
		System.setProperty("everisk.agentId", System.getProperty("everisk.agentId", "start-agent"));
		System.setProperty("everisk.udid", System.getProperty("everisk.udid", "start-udid"));
		System.setProperty("everisk.logLevel", System.getProperty("everisk.logLevel", "3"));
		ShadowLog.stream = System.out;

		PrintingListener listener = new PrintingListener();
		for (String type : RESULT_TYPES) {
			a.listeners.computeIfAbsent(type, k -> ConcurrentHashMap.newKeySet()).add(listener);
		}
		System.out.println("[start] server " + server.url() + ", FR.initAgent(context, " + a.libPath() + ")");
		FR.initAgent(RuntimeEnvironment.getApplication(), a.libPath());

		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(200);
		}
		System.out.println("[start] after " + seconds + " s the server received " + server.received().size() + " messages:");
		for (String line : server.received()) {
			System.out.println("[start]   " + line);
		}
		server.stop();
	}
}
