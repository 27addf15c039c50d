/*
 * Runs periodically, with a period of 30 given to PeriodicChecker, to report custom hosts-file
 * entries and the proxy used for the business URL, plus a traceroute to the business IP, uploading
 * only when the report differs from the last one.
 */
package com.misarel.everisk.checkers.host;

import com.misarel.everisk.EveriskInterface;
import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostChecker extends PeriodicChecker {

	/**
	 * Holds the JSON text of the last reported data and wlan fields, used to suppress repeated
	 * uploads.
	 */
	protected String cacheMessage = "";

	public HostChecker() {
		super("host", 30);
	}

	@Override
	public void check() {
		EveriskLog.i("host check");
		JSONObject jData = processData();
		if (jData != null)
			push("upload", "host_fraud", jData.toString());
	}

	/**
	 * 获取 Host 数据
	 * 
	 * @return JSONObject
	 */
	public JSONObject processData() {
		JSONObject object = null;
		try {
			object = new JSONObject();
			JSONArray mHosts = SysHost.processHostData();
			JSONObject mProxy = SysProxy.getUriProxy(EveriskInterface
					.getSingleBusinessUrl());
			// With no hosts entries and no proxy, nothing is reported and no traceroute runs.
			if (mHosts.length() == 0 && mProxy.length() == 0)
				object = null;
			else {
				JSONObject mRoute = SysRoute.trace(EveriskInterface
						.getSingleBusinessIP());
				object.put("data", mHosts);
				EveriskLog.i("wlan:" + mProxy);
				if (mProxy.length() != 0)
					object.put("wlan", mProxy);
				// Traceroute is added only after caching, so it is left out of this comparison and
				// a changed route alone does not cause an upload.
				if (cacheMessage.equals(object.toString()))
					object = null;
				else {
					cacheMessage = object.toString();
					object.put("traceroute", mRoute);
				}
			}
		} catch (Exception e) {
			EveriskLog.e("processData->Error", e);
			object = null;
		}
		return object;
	}

}
