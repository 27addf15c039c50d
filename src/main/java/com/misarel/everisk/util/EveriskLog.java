package com.misarel.everisk.util;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

/**
 * SDK log. A message is printed when its priority (android.util.Log) is at or above the
 * loader's level, ReflectManager.iLogLevel() (6 = errors only when the loader gives none).
 * Key logs (LogKey codes) are always printed.
 */
public class EveriskLog {
	private static final String TAG = "Everisk";

	private static Integer logLevel = null;

	/**
	 * Read once. The default is set before the loader is asked, because a failed lookup
	 * logs an error through this class.
	 */
	private static int level() {
		if (logLevel == null) {
			logLevel = Log.ERROR;
			logLevel = ReflectManager.iLogLevel();
		}
		return logLevel;
	}

	private static boolean isLoggable(int priority) {
		return priority >= level();
	}

	public static void d(Object msg) {
		if (isLoggable(Log.DEBUG)) {
			Log.d(TAG, msg instanceof Object[] ? Arrays.toString((Object[]) msg) : String.valueOf(msg));
		}
	}

	public static void dd(String format, Object... args) {
		if (isLoggable(Log.DEBUG)) {
			Log.d(TAG, String.format(Locale.US, format, args));
		}
	}

	public static void i(String msg) {
		if (isLoggable(Log.INFO)) {
			Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (isLoggable(Log.WARN)) {
			Log.w(TAG, msg);
		}
	}

	public static void w(Throwable tr) {
		if (isLoggable(Log.WARN)) {
			Log.w(TAG, tr);
		}
	}

	public static void e(String msg) {
		if (isLoggable(Log.ERROR)) {
			Log.e(TAG, msg);
		}
	}

	public static void e(Throwable tr) {
		if (isLoggable(Log.ERROR)) {
			Log.e(TAG, String.valueOf(tr), tr);
		}
	}

	public static void e(String msg, Throwable tr) {
		if (isLoggable(Log.ERROR)) {
			Log.e(TAG, msg, tr);
		}
	}

	public static void key(String code) {
		Log.i(TAG, "key:" + code);
	}
}
