/*
 * Tests game-cheat app detection driven by a server policy. The configuration given to StubHost
 * lists one package, and the test waits until the config checker has loaded that section. It then
 * feeds usage statistics through the UsageStatsManager shadow and runs the checker by hand.
 */
package com.misarel.everisk.checkers.gameCheating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GameCheatingCheckerTest {

	/**
	 * The same package name appears in the policy JSON and in the fake usage records.
	 */
	private static final String CHEAT = "com.cheat.speeder";

	/**
	 * A policy app that is not in use is not reported; one in use again since the last look,
	 * which the package manager hides, is.
	 */
	@Test
	public void runningCheatAppIsReported() throws Exception {
		// The policy entry has app_package, app_md5, id 9 and app_name. The id must come back as
		// the policy field of the reported item.
		BackendServer server = StubHost.start("{\"checker\":{\"game_cheating\":{\"policy\":[{\"app_package\":\""
				+ CHEAT + "\",\"app_md5\":\"0f\",\"id\":\"9\",\"app_name\":\"speeder\"}]}},"
				+ "\"infrastructure\":{},\"other\":{}}");
		CheckerEngine.getInstance().start(true);
		// a configuration synced earlier in this process is still fresh: ask for it again
		CheckerEngine.getInstance().getChecker("config").flush();
		// Poll up to 100 times at 100 ms, about ten seconds, until ConfigChecker holds the
		// game_cheating section.
		for (int i = 0; i < 100 && ConfigChecker.getCheckerConf("game_cheating") == null; i++) {
			Thread.sleep(100);
		}
		GameCheatingChecker checker = (GameCheatingChecker) CheckerEngine.getInstance().getChecker("game_cheating");
		// With the usage stats cleared, the first check must report nothing.
		ShadowUsageStatsManager.reset();
		checker.check();
		assertNull(StubHost.await(server, "upload", "game_plugin", 2));

		// The two checks see last use 20 s ago, then 10 s ago. The later timestamp is use since
		// the previous look, and it must lead to a game_plugin upload.
		used(System.currentTimeMillis() - 20000);
		checker.check();
		used(System.currentTimeMillis() - 10000);
		checker.check();
		JSONObject plugin = StubHost.await(server, "upload", "game_plugin", 20);
		assertNotNull(plugin);
		JSONObject item = plugin.getJSONArray("data").getJSONObject(0);
		assertEquals(CHEAT, item.getString("app_package"));
		assertEquals("9", item.getString("policy"));
		server.stop();
	}

	/**
	 * Replaces the shadow's stats with one INTERVAL_BEST record for CHEAT that spans the second
	 * before lastTime.
	 */
	private static void used(long lastTime) {
		ShadowUsageStatsManager.reset();
		UsageStatsManager usm = (UsageStatsManager) Agent.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
				.setPackageName(CHEAT).setFirstTimeStamp(lastTime - 1000).setLastTimeStamp(lastTime).build());
	}
}
