package com.misarel.everisk.checkers.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.misarel.everisk.Agent;
import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.crash.impl.GetCrashStack;
import com.misarel.everisk.transport.callback.CallbackManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CrashCheckerTest {

	/**
	 * An uncaught exception is kept in the crash file; with no network it stays there, on
	 * Wi-Fi it is uploaded and the file is removed once the server accepts it; the server accepting
	 * a Java report leaves a native report that waits for its own upload.
	 */
	@Test
	public void savedCrashIsUploadedOnWifi() throws Exception {
		BackendServer server = StubHost.start(null);
		CheckerEngine.getInstance().start(true);
		CrashChecker checker = (CrashChecker) CheckerEngine.getInstance().getChecker("crash");
		ConnectivityManager cm = (ConnectivityManager) Agent.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		checker.check();

		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		File saved = new File(GetCrashStack.getInstance().javaCrash);
		assertTrue(saved.exists());

		checker.check();
		assertNull(StubHost.await(server, "upload", "crash", 2));
		assertTrue(saved.exists());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		checker.check();
		JSONObject crash = StubHost.await(server, "upload", "crash", 20);
		assertNotNull(crash);
		assertEquals("java.lang.IllegalStateException: boom", crash.getString("exception"));
		for (int i = 0; i < 50 && saved.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(saved.exists());

		File jni = new File(GetCrashStack.getInstance().jniCrash);
		Files.write(jni.toPath(), "{\"type\":\"jni\"}".getBytes());
		CallbackManager.instance().execCallback(new CheckerMsg(crash.toString(), "{}", "crash", "crash", "upload", false), true);
		assertTrue(jni.exists());
		jni.delete();
		server.stop();
	}
}
