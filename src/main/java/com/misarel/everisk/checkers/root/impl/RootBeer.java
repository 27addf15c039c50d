package com.misarel.everisk.checkers.root.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Root detection: a su binary in the places root tools put it, a build signed with test keys, or
 * an installed root manager app.
 */
public class RootBeer {
	private static final String[] BINARY_PATHS = { "/data/local/", "/data/local/bin/", "/data/local/xbin/",
			"/sbin/", "/su/bin/", "/system/bin/", "/system/bin/.ext/", "/system/bin/failsafe/",
			"/system/sd/xbin/", "/system/usr/we-need-root/", "/system/xbin/", "/cache/", "/data/", "/dev/" };
	private static final String[] ROOT_APPS = { "com.noshufou.android.su", "com.noshufou.android.su.elite",
			"eu.chainfire.supersu", "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su",
			"com.topjohnwu.magisk", "com.kingroot.kinguser", "com.kingo.root", "com.smedialink.oneclickroot",
			"com.zhiqupk.root.global", "com.alephzain.framaroot" };

	protected final Context mContext;

	public RootBeer(Context context) {
		mContext = context;
	}

	public boolean isRooted() {
		return detectTestKeys() || checkForBinary("su") || detectRootManagementApps();
	}

	/**
	 * busybox is no proof of root by itself, so isRooted leaves it out.
	 */
	public boolean checkForBusyBoxBinary() {
		return checkForBinary("busybox");
	}

	private boolean detectTestKeys() {
		return Build.TAGS != null && Build.TAGS.contains("test-keys");
	}

	private boolean checkForBinary(String name) {
		for (String path : BINARY_PATHS) {
			if (new File(path + name).exists()) {
				return true;
			}
		}
		return false;
	}

	private boolean detectRootManagementApps() {
		if (mContext == null) {
			return false;
		}
		PackageManager pm = mContext.getPackageManager();
		for (String pkg : ROOT_APPS) {
			try {
				pm.getPackageInfo(pkg, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return false;
	}
}
