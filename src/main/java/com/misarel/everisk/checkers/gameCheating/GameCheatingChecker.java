package com.misarel.everisk.checkers.gameCheating;

import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.checkers.gameCheating.impl.ApkChecker;
import com.misarel.everisk.checkers.gameCheating.impl.CheatingDetect;
import com.misarel.everisk.checkers.gameCheating.impl.FeatureChecker;
import com.misarel.everisk.util.EveriskLog;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks for running game cheating apps (config "policy") and cheating libraries loaded into the
 * own process (config "features"), and reports them when a plugin not seen before turns up.
 */
public class GameCheatingChecker extends PeriodicChecker {

	/** app_name of every plugin found so far */
	public Set<String> pluginNameSet = new HashSet<String>();
	/** raised by ApkChecker and FeatureChecker when an app_name first enters pluginNameSet */
	public boolean flagNewPlugin = false;

	public GameCheatingChecker() {
		this("game_cheating");
	}

	protected GameCheatingChecker(String name) {
		super(name, 30);
	}

	@Override
	public void check() {
		EveriskLog.i(checkerName + " check start");
		try {
			JSONObject conf = ConfigChecker.getCheckerConf(checkerName);
			if (conf == null) {
				return;
			}
			CheatingDetect cd = new CheatingDetect(this);
			JSONArray apps = ApkChecker.getInstance().apkCheck(cd, conf.optJSONArray("policy"));
			JSONArray libs = FeatureChecker.getInstance().featureCheck(cd, conf.optJSONArray("features"));
			// Only a run that found a new plugin is reported, so the same plugin is not sent
			// every period.
			if (!flagNewPlugin) {
				return;
			}
			flagNewPlugin = false;
			JSONArray data = new JSONArray();
			for (int i = 0; apps != null && i < apps.length(); i++) {
				data.put(apps.get(i));
			}
			for (int i = 0; libs != null && i < libs.length(); i++) {
				data.put(libs.get(i));
			}
			JSONObject jData = new JSONObject();
			jData.put("data", data);
			push("upload", "game_plugin", jData.toString());
		} catch (Exception e) {
			EveriskLog.e("processData->Error", e);
		}
	}
}
