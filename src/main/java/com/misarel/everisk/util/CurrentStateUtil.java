/*
 * Reports two pieces of runtime state for callers: whether the screen is on, taken from the system
 * PowerManager, and whether the app is in the foreground, read from a shared flag kept by
 * PageHijacking.
 */
package com.misarel.everisk.util;

import android.content.Context;
import android.os.PowerManager;

import com.misarel.everisk.checkers.pagehijack.impl.PageHijacking;

/**
 * 用于查询屏当时的屏幕状态
 * 
 */
public class CurrentStateUtil {
	public static boolean isScreenOn(Context context) {
		boolean screenOn = false;
		try {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// Any exception here leaves screenOn at its initial false, so a failed lookup reads as
			// screen off.
			screenOn = pm.isScreenOn();
		} catch (Exception e) {
		}
		return screenOn;
	}

	/*
	 * 根据页面劫持检测记录的前后台状态判断应用是否在前台
	 */
	public static boolean isAppForground(Context mContext) {
		// Inverts the shared background flag, so the answer is only as current as PageHijacking's
		// last update.
		return !PageHijacking.isBackground.get();
	}
}
