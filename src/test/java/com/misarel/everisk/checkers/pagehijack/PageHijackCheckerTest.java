/*
 * Starts the engine with page_hijack switched on and a warning text, and waits until the checker
 * reports itself open. It then drives a Robolectric activity through pause and resume while
 * main-looper time is advanced by hand. A pause followed by a resume 300 ms later must show no
 * toast and leave the app in the foreground. A pause with no resume must, within 700 ms of looper
 * time, show the configured toast and mark the app as in the background.
 */
package com.misarel.everisk.checkers.pagehijack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.util.CurrentStateUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PageHijackCheckerTest {

	/**
	 * Switching between the app's own pages is no hijack; a page paused with no page of the app
	 * back within 600 ms marks the app as in background and shows the configured warning.
	 */
	@Test
	public void warnsWhenAnotherWindowCoversTheApp() throws Exception {
		BackendServer server = StubHost.start("{\"checker\":{\"page_hijack\":{\"is_open\":true,\"toast_msg\":\"Hijack warning\"}},"
				+ "\"infrastructure\":{},\"other\":{}}");
		CheckerEngine.getInstance().start(true);
		// Polls the static isOpen flag every 100 ms for up to 20 s, so the lifecycle events below
		// happen only after the checker has been switched on. The added 500 ms is a margin.
		for (long end = System.currentTimeMillis() + 20000; !PageHijackChecker.isOpen && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
		}
		Thread.sleep(500);

		ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
		page.pause();
		// idleFor advances looper time, not wall time. The resume comes 300 ms after the pause,
		// inside the 600 ms window, so no warning may follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		page.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(CurrentStateUtil.isAppForground(null));

		page.pause();
		// 700 ms of looper time passes the 600 ms window with no page of the app resumed, so the
		// delayed check runs during this idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals("Hijack warning", ShadowToast.getTextOfLatestToast());
		assertFalse(CurrentStateUtil.isAppForground(null));
		server.stop();
	}
}
