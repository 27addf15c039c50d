package com.misarel.everisk.checkers.pagehijack;

import android.view.Gravity;
import android.widget.Toast;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.OneTimeChecker;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.checkers.pagehijack.impl.PageHijacking;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONObject;

/**
 * Starts PageHijacking, which marks the app as in background when another window covers it and,
 * when isOpen, warns the user with a toast. The toast settings come from the config:
 * {"is_open":bool, "toast_msg":str, "time":Toast duration, "gravity":Gravity value}.
 */
public class PageHijackChecker extends OneTimeChecker {
	public static final String NAME = "page_hijack";

	public static boolean isOpen = false;
	public static String toastMsg = "The app has gone to the background. Check that the window in front is the one you expect.";
	public static int time = Toast.LENGTH_LONG;
	public static int gravity = Gravity.CENTER;

	private static boolean started = false;

	public PageHijackChecker() {
		super(NAME);
	}

	@Override
	public void check() {
		EveriskLog.i("page hijack check start");
		JSONObject conf = ConfigChecker.getCheckerConf(NAME);
		if (conf != null) {
			isOpen = conf.optBoolean("is_open", isOpen);
			toastMsg = conf.optString("toast_msg", toastMsg);
			time = conf.optInt("time", time);
			gravity = conf.optInt("gravity", gravity);
		}
		// The lifecycle callbacks are registered once per process.
		synchronized (PageHijackChecker.class) {
			if (started) {
				return;
			}
			started = true;
		}
		try {
			PageHijacking.start(Agent.getContext());
		} catch (Exception e) {
			EveriskLog.e("PageHijacking start error", e);
		}
	}
}
