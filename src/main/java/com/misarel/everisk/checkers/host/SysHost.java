package com.misarel.everisk.checkers.host;

import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.SysHelper;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysHost {
	/**
	 * 获取  /etc/hosts 数据
	 * 
	 * @return JSONArray
	 */
	public static JSONArray processHostData() {
		BufferedReader reader = null;
		JSONArray jData = new JSONArray();
		try {
			reader = new BufferedReader(new FileReader("/etc/hosts"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				String[] sItem=  line.split("\\s+");
				if(sItem != null && sItem.length == 2 && !sItem[0].trim().equals("127.0.0.1") && !sItem[0].trim().equalsIgnoreCase("::1"))
				{
					JSONObject jItem = new JSONObject();
					jItem.put("ip",sItem[0]);
					jItem.put("host",sItem[1]);
					jData.put(jItem);
				}
			}
			EveriskLog.i("processData->Success# "+jData.toString(4));
		} catch (Exception e) {
			EveriskLog.e("processData->Error", e);
		}finally{
			SysHelper.close(reader);
		}
		// If reading fails partway, the entries collected so far are still returned.
		return jData;
	}

}
