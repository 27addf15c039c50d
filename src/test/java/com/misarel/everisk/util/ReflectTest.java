package com.misarel.everisk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.checkers.CheckPeriodManager;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.util.reflect.Reflect;
import com.misarel.everisk.util.reflect.ReflectException;

import java.nio.charset.StandardCharsets;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectTest {

	/** Without the loader's named classes, ReflectManager falls back to loaderUtils.a, and the
	 *  overload of a member is picked by the argument's type (String text vs byte[]). */
	@Test
	public void loaderFallbackPicksTheOverloadByArgumentType() {
		assertFalse(Reflect.hasClass("com.misarel.everisk.core.crypt.BaseEncrypt"));
		String cipher = ReflectManager.encrypt("{\"a\":1}");
		assertEquals("{\"a\":1}", ReflectManager.decrypt(cipher));
		byte[] plain = "bytes".getBytes(StandardCharsets.UTF_8);
		byte[] cipherBytes = ReflectManager.encrypt(plain);
		assertEquals(plain.length, cipherBytes.length);
		assertArrayEquals(plain, ReflectManager.decrypt(cipherBytes));
	}

	/** A period change writes TimerTask's private field through the task's subclass; an unknown
	 *  checker only logs the ReflectException. */
	@Test
	public void periodIsWrittenIntoTheTimerTaskSuperclass() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
			}
		};
		CheckerEngine.checkerTimerTasks.put("reflect_test", task);
		CheckPeriodManager.modifyCheckerPeriod("reflect_test", 7000L);
		assertEquals(7000L, (long) Reflect.on(task).field("period").get());
		CheckerEngine.checkerTimerTasks.remove("reflect_test");
		CheckPeriodManager.modifyCheckerPeriod("no_such_checker", 7000L);
	}

	/** Absent classes and members answer false to the presence checks and throw ReflectException. */
	@Test
	public void absentMembersAreReportedNotFound() {
		assertFalse(Reflect.hasClass("com.misarel.everisk.core.agent.Conf"));
		assertTrue(Reflect.on("com.misarel.everisk.core.loaderUtils.a").hasMethods("c"));
		assertFalse(Reflect.on("com.misarel.everisk.core.loaderUtils.a").hasFields("businessURL"));
		try {
			Reflect.on("com.misarel.everisk.core.loaderUtils.a").call("c", "unexpected");
			throw new AssertionError("no ReflectException");
		} catch (ReflectException expected) {
		}
		try {
			Reflect.on("com.misarel.everisk.core.agent.Conf");
			throw new AssertionError("no ReflectException");
		} catch (ReflectException expected) {
		}
	}
}
