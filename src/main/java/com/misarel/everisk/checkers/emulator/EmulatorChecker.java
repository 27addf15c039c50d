/*
 * Runs the emulator detector and pushes its JSON result for upload, unless the reported type is
 * whitelisted in the emulator config. processData() returns null when no emulator is found, when
 * the type is whitelisted or when an exception occurs. check() pushes nothing in those cases.
 */
package com.misarel.everisk.checkers.emulator;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.OneTimeChecker;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.PlotActionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({ "static-access", "deprecation" })
public class EmulatorChecker extends OneTimeChecker {
	private final static String myName = "emulator";
	// Set to true only when a non-whitelisted emulator is found. Nothing here resets it.
	public static boolean emuCheckFlag = false;
	public EmulatorChecker() {
		super(myName);
	}
	
	@Override
	public void check() {
		EveriskLog.i("emulator check start");
		JSONObject jData = processData();
    	if(jData != null){
    		push("upload", "emulator", jData.toString());
    	}
	}

	public JSONObject processData(){
		JSONObject jobj = null;
		try {
			jobj = new EmulatorDetector(Agent.getContext()).detect();
			if(jobj == null){
				EveriskLog.i("EmulatorChecker.processData()->Success#The Device is not an emulator!");
				return null;
			}
			String type = jobj.getString("type");
			if(isWhiteList(myName, type)){
				return null;
			}
			
			// This is reached only for a detection that is not whitelisted, so the flag marks a
			// reportable emulator.
			EmulatorChecker.emuCheckFlag = true;
		} catch (Exception e) {
			EveriskLog.e("processData->Error", e);
			jobj = null;
		}
		return jobj;
	}
	
	// Compares the type against the "whitelist" array of the emulator config, ignoring case. For
	// example, with ["abc"] and type "ABC" it returns true. A missing config, or an error while
	// reading it, gives false.
	public static boolean isWhiteList(String checkerName, String type) {
		boolean ret = false;
		try {
			JSONObject jobj = ConfigChecker.getCheckerConf("emulator");
			if (jobj != null) {
				JSONArray jarray = jobj.getJSONArray("whitelist");
				for (int i = 0; i < jarray.length(); ++i) {
					String tmp = jarray.getString(i);
					if (tmp.equalsIgnoreCase(type)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			EveriskLog.w(e);
		}
		return ret;
	}
	
	// Does nothing when no emulator config is loaded.
	public static void handleAction() {
		JSONObject jobj = ConfigChecker.getCheckerConf(myName);
		if (jobj != null) {
			PlotActionUtil.handleCustomAction(jobj, "");
		}
	}
}
