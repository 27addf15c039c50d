package com.misarel.everisk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.StubHost;
import com.misarel.everisk.checkers.CheckPeriodManager;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.util.SysHelper;
import com.misarel.everisk.util.reflect.Reflect;

import java.util.TimerTask;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {

	/** The downloaded configuration sets periods, switches checkers off and turns compression off; before it, every section reads empty. */
	@Test
	public void downloadedConfigurationIsApplied() throws Exception {
		BackendServer server = StubHost.start("{\"checker\":{\"config\":{\"update_slice_time\":3600},"
				+ "\"dev_info\":{\"switch\":false},\"udid_sync\":{\"period\":77}},"
				+ "\"infrastructure\":{\"compression\":{\"enable\":false}},"
				+ "\"other\":{\"http_time\":{\"wait_time_base\":3,\"wait_time_step_value\":3,\"wait_time_max\":9}}}");
		assertNull(ConfigChecker.getConf("http_time"));

		CheckerEngine.getInstance().start(true);
		assertTrue(ConfigChecker.hasInitConfiguration());
		assertTrue(ConfigChecker.waitServerFirstResp());
		assertEquals(3, ConfigChecker.getConf("http_time").getInt("wait_time_base"));
		assertFalse(SysHelper.compressEnabled);
		assertNull(CheckerEngine.getInstance().getChecker("dev_info"));
		assertEquals("77", CheckerEngine.getInstance().getChecker("udid_sync").getDefaultCheckerConfig().getTriggerParam());
		assertNotNull(StubHost.await(server, "upload", "start", 20));
		assertNull(StubHost.await(server, "upload", "devinfo", 1));
		server.stop();
	}

	/** A period set by one update is not written again by a later update that leaves it alone, e.g. after flow control stopped the checker. */
	@Test
	public void earlierPeriodIsNotReapplied() throws Exception {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
			}
		};
		CheckerEngine.checkerTimerTasks.put("period_test", task);
		CheckPeriodManager.updateCheckerPeriod(period(60), period(30));
		assertEquals(30000L, (long) Reflect.on(task).field("period").<Long>get());
		CheckPeriodManager.modifyAllCheckersPeriod();
		CheckPeriodManager.updateCheckerPeriod(period(30), period(30));
		assertEquals(1471228928L, (long) Reflect.on(task).field("period").<Long>get());
	}

	private static JSONObject period(int seconds) throws Exception {
		return new JSONObject("{\"checker\":{\"period_test\":{\"period\":" + seconds + "}}}");
	}
}
