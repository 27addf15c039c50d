/*
 * Reads two device settings, whether mock locations are allowed and whether ADB debugging is on,
 * and returns them as one object inside a JSON array.
 */
package com.misarel.everisk.checkers.sensitiveconfig.impl;

import android.os.Build;
import android.provider.Settings;

import com.misarel.everisk.Agent;
import com.misarel.everisk.infoManagerPlus.InfoBinder;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysConf {
	
	public static JSONArray processData(){
		JSONArray jData = new JSONArray();
		try{
			JSONObject jItem = new JSONObject();
			boolean mock_location = InfoBinder.getIntance().iRealTimeInfoTarget().isAllowMockLocation(Agent.getContext());
			jItem.put("mock_location", mock_location);
			
			boolean usb_debug = usbDebug();
			jItem.put("usb_debug", usb_debug);
			jData.put(jItem);
		}catch(Exception e){
			// If reading fails, the array may come back empty, with no settings item.
			EveriskLog.e("processData->Error", e);
		}
		return jData;
	}
	
	public static boolean usbDebug(){
		// The default true is overwritten on every path; a missing ADB_ENABLED setting reads as 0
		// and so gives false.
		boolean usb_debug = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (Settings.Secure.getInt(Agent.getContext().getContentResolver(), Settings.Secure.ADB_ENABLED, 0) != 0) {
				usb_debug = true;
			} else {
				usb_debug = false;
			}
		} else {
			if (Settings.Secure.getInt(Agent.getContext().getContentResolver(), Settings.Secure.ADB_ENABLED, 0) != 0) {
				usb_debug = true;
			} else {
				usb_debug = false;
			}
		}
		return usb_debug;
	}
	
}
