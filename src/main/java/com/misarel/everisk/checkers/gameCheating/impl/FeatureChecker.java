/*
 * Scans the current process's /proc/<pid>/maps for library names listed in a JSON feature config
 * and reports each hit. Each report is a JSON object holding the matched name, the config's id and
 * app_name, and pid, process name and uname looked up from the process list. A single lazily
 * created instance is shared, and new app names are recorded in the caller's detection state.
 */
package com.misarel.everisk.checkers.gameCheating.impl;

import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特征
 * 
 */
public class FeatureChecker {
	// singleton
	private static FeatureChecker instance = null;
	
	/**
	 * Synchronized so that concurrent first callers still get one shared object.
	 */
	public synchronized static FeatureChecker getInstance(){
		if(instance == null){
			instance = new FeatureChecker();
		}
		
		return instance;
	}
	
	private FeatureChecker(){}
	
	/**
	 * Scans the memory maps of the own process for libraries named in the feature config.
	 * 
	 * @param cd detection context
	 * @param gameCheatingFeatures feature config entries with "name", "id" and "app_name"
	 * @return null: no detect
	 */
	public JSONArray featureCheck(final CheatingDetect cd, JSONArray gameCheatingFeatures) {
		EveriskLog.d("featureCheck");
		
		// Null or empty input returns null, the same value as "nothing found".
		if(cd == null || gameCheatingFeatures == null || gameCheatingFeatures.length() == 0) {
			return null;
		}
		
		// Names already reported, so a library mapped in several segments (for example three lines
		// containing libx.so) yields only one item.
		HashSet<String> alreadySet = new HashSet<String>();
		JSONArray arr = new JSONArray();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(new File(
					"/proc/" + android.os.Process.myPid() + "/maps")));
			String line;

			// prepare for process info
			String allPsInfos = Utils.getAllPsInfo();
			String[] psInfoArray = null;
			if(allPsInfos.length() > 0) {
				psInfoArray = allPsInfos.split("\n");
			}
			// Without process-list lines, pid and uname can't be looked up, so the scan stops
			// before reading any maps line.
			if(psInfoArray == null || psInfoArray.length == 0) {
				EveriskLog.d("no process info, stop further processing");
				br.close();
				return null;
			}
			
			while((line = br.readLine()) != null) {
				// Every maps line is tested against every config entry with a plain substring
				// match.
				for (int i = 0; i < gameCheatingFeatures.length(); i++) {
					try {
						JSONObject jobj = gameCheatingFeatures.getJSONObject(i);
						// An entry missing name, id or app_name aborts the whole scan with null,
						// discarding items already collected.
						if(!jobj.has("name")){
							EveriskLog.d("Conf json error");
							return null;
						}
						String libName = jobj.getString("name");
						if(libName == null) {
							EveriskLog.d("Conf json error");
							return null;
						}
						if(!alreadySet.contains(libName) && line.contains(libName)) {
							EveriskLog.d("Game cheating lib: " + libName);
							
							// pid
							String pid = Utils.getPsInfoByPackageName(psInfoArray, 1, libName);
							
							JSONObject arrItem = new JSONObject();
							arrItem.put("so_path", libName);
							if(!jobj.has("id")){
								EveriskLog.d("Conf json error");
								return null;
							}
							String sid = jobj.getString("id");
							if(sid == null){
								EveriskLog.d("Conf json error");
								return null;
							}
							arrItem.put("policy", sid);
							if(!jobj.has("app_name")){
								EveriskLog.d("Conf json error");
								return null;
							}
							String sname = jobj.getString("app_name");
							if(sname==null){
								EveriskLog.d("Conf json error");
								return null;
							}
							arrItem.put("app_name", sname);
							// Only the first sighting of an app_name sets flagNewPlugin on the
							// shared state.
							if(!cd.gcc.pluginNameSet.contains(sname)){
								cd.gcc.flagNewPlugin = true;
								cd.gcc.pluginNameSet.add(sname);
							}
							arrItem.put("pid", pid);
							String pname = Utils.getOtherPname(pid);
							arrItem.put("pname", pname);
							// uname
							String uname = Utils.getPsInfoByPackageName(psInfoArray, 0, libName);
							arrItem.put("uname", uname);

							alreadySet.add(libName);
							arr.put(arrItem);
						}
					} catch (JSONException e) {
						// A malformed entry is only printed, and the scan goes on.
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Other failures end the scan but keep the items gathered so far.
			EveriskLog.i("FeatureChecker error: " + e);
		}finally {
			if(br!=null){
				try {
					br.close();
					br = null;
				} catch (IOException e) {
					// just ignore
				}
			}
		}
		
		if(arr.length() == 0) {
			return null;
		}
		
		return arr;
	}
}
