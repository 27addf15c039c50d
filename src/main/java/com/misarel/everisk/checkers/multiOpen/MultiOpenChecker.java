/*
 * Asks the object InfoBinder hands out for its multiOpenCheck result on the app context, once, and
 * uploads a non-empty result under multi_open; any failure, including a null target from
 * InfoBinder, is only logged.
 */
package com.misarel.everisk.checkers.multiOpen;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.OneTimeChecker;
import com.misarel.everisk.infoManagerPlus.InfoBinder;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONObject;

public class MultiOpenChecker extends OneTimeChecker {
	public static final String NAME = "multi_open";

	public MultiOpenChecker() {
		super(NAME);
	}

	@Override
	public void check() {
		EveriskLog.i("multi open check start");
		try {
			JSONObject jData = InfoBinder.getIntance().iReuseableInfoTarget().multiOpenCheck(Agent.getContext());
			// Uploaded only when the app runs as a copy.
			if (jData != null && jData.length() > 0) {
				push("upload", NAME, jData.toString());
			}
		} catch (Exception e) {
			EveriskLog.e("processData->Error", e);
		}
	}
}
