package com.misarel.everisk.checkers.gameCheating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.misarel.everisk.Agent;
import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.checkers.config.ConfigChecker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GameCheatingCheckerTest {

	private static final String CHEAT = "com.cheat.speeder";

	/**
	 * A policy app in use again since the last look, which the package manager hides, is
	 * reported once; finding the same plugin again is not reported.
	 */
	@Test
	public void runningCheatAppIsReportedOnce() throws Exception {
		BackendServer server = StubHost.start("{\"checker\":{\"game_cheating\":{\"policy\":[{\"app_package\":\""
				+ CHEAT + "\",\"app_md5\":\"0f\",\"id\":\"9\",\"app_name\":\"speeder\"}]}},"
				+ "\"infrastructure\":{},\"other\":{}}");
		CheckerEngine.getInstance().start(true);
		// a configuration synced earlier in this process is still fresh: ask for it again
		CheckerEngine.getInstance().getChecker("config").flush();
		for (int i = 0; i < 100 && ConfigChecker.getCheckerConf("game_cheating") == null; i++) {
			Thread.sleep(100);
		}
		GameCheatingChecker checker = (GameCheatingChecker) CheckerEngine.getInstance().getChecker("game_cheating");

		for (int ago = 30; ago > 0; ago -= 10) {
			used(System.currentTimeMillis() - ago * 1000L);
			checker.check();
		}
		JSONObject plugin = StubHost.await(server, "upload", "game_plugin", 20);
		assertNotNull(plugin);
		JSONObject item = plugin.getJSONArray("data").getJSONObject(0);
		assertEquals(CHEAT, item.getString("app_package"));
		assertEquals("9", item.getString("policy"));

		Thread.sleep(2000);
		int sent = 0;
		for (String line : server.received()) {
			sent += line.contains(" game_plugin ") ? 1 : 0;
		}
		assertEquals(1, sent);
		server.stop();
	}

	private static void used(long lastTime) {
		UsageStatsManager usm = (UsageStatsManager) Agent.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
				.setPackageName(CHEAT).setFirstTimeStamp(lastTime - 1000).setLastTimeStamp(lastTime).build());
	}
}
