package com.misarel.everisk.checkers.gameCheating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.misarel.everisk.Agent;
import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.checkers.gameCheating.impl.ApkChecker;
import com.misarel.everisk.checkers.gameCheating.impl.CheatingDetect;
import com.misarel.everisk.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GameCheatingCheckerTest {

	private static final String CHEAT = "com.cheat.speeder";

	/**
	 * A policy app that is not in use is not reported; one in use again since the last look,
	 * which the package manager hides, is.
	 */
	@Test
	public void runningCheatAppIsReported() throws Exception {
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
		ShadowUsageStatsManager.reset();
		checker.check();
		assertNull(StubHost.await(server, "upload", "game_plugin", 2));

		used(System.currentTimeMillis() - 20000);
		checker.check();
		used(System.currentTimeMillis() - 10000);
		checker.check();
		JSONObject plugin = StubHost.await(server, "upload", "game_plugin", 20);
		assertNotNull(plugin);
		JSONObject item = plugin.getJSONArray("data").getJSONObject(0);
		assertEquals(CHEAT, item.getString("app_package"));
		assertEquals("9", item.getString("policy"));

		// below Android 6 the running apps are read from ps: a policy name that only prefixes a running one is not running
		Process p = new ProcessBuilder("bash", "-c", "exec -a " + CHEAT + " cat").start();
		for (int i = 0; i < 50 && !Utils.execCmd("ps -ef").contains(" " + CHEAT + "\n"); i++) {
			Thread.sleep(100);
		}
		ApkChecker old = ReflectionHelpers.callConstructor(ApkChecker.class);
		ReflectionHelpers.setField(old, "isUnderAndroid6_0", true);
		JSONArray found = old.apkCheck(new CheatingDetect(checker), new JSONArray("[{\"app_package\":\"com.cheat\",\"app_md5\":\"0f\","
				+ "\"id\":\"8\",\"app_name\":\"c\"},{\"app_package\":\"" + CHEAT + "\",\"app_md5\":\"0f\",\"id\":\"9\",\"app_name\":\"speeder\"}]"));
		p.destroy();
		assertEquals(1, found.length());
		assertEquals(CHEAT, found.getJSONObject(0).getString("app_package"));
		server.stop();
	}

	/** Reading signatures leaves no archive open; walking a plain file does not fail. */
	@Test
	public void signaturesCloseArchiveAndPlainFileIsWalked() throws Exception {
		File dir = File.createTempFile("apks", "");
		dir.delete();
		dir.mkdir();
		int before = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			File apk = new File(dir, i + ".apk");
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write(1);
			}
			ApkChecker.getInstance().getSignaturesFromApk(apk);
		}
		assertTrue(new File("/proc/self/fd").list().length - before < 10);
		ApkChecker.getInstance().traverseFolder2(new File(dir, "0.apk").getPath());
	}

	private static void used(long lastTime) {
		ShadowUsageStatsManager.reset();
		UsageStatsManager usm = (UsageStatsManager) Agent.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
				.setPackageName(CHEAT).setFirstTimeStamp(lastTime - 1000).setLastTimeStamp(lastTime).build());
	}
}
