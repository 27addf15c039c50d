/*
 * Decides whether the SDK license is valid by fetching a license JSON from a server and caching
 * it, with its fetch time, through ShareUtil. getInstance makes the single ConfigEngine and sets
 * the static backdoor flag once; when it is true, check, flush and loadPolicy skip all license
 * work. requestLicenseFromServer registers licenseCb and sends a "download" message, and the
 * callback parses the reply, sets licenseGet and licenseValid, and stores the JSON. check fetches
 * only when no sync time is stored or a week has passed, while loadLicensePolicy uses the cached
 * JSON or retries the fetch.
 */
package com.misarel.everisk.config;

import com.misarel.everisk.BaseCommonMessage;
import com.misarel.everisk.api.remote.CustomFactory;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.OneTimeChecker;
import com.misarel.everisk.config.model.Config;
import com.misarel.everisk.transport.TransportManager;
import com.misarel.everisk.transport.callback.CallbackManager;
import com.misarel.everisk.transport.callback.ICallback;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.IO;
import com.misarel.everisk.util.JSONUtil;
import com.misarel.everisk.util.ReflectManager;
import com.misarel.everisk.util.ShareUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigEngine extends OneTimeChecker{
	public static final int period = 1 * 60;
	/**
	 * Seven days in seconds, 7*24*3600 = 604800: the minimum age of the stored sync time before
	 * check fetches again.
	 */
	public static final int update_slice_time = 7 * 24 * 3600;
	/**
	 * Shared static license JSON, overwritten both by licenseCb and by loadLicensePolicy when it
	 * reads the cache.
	 */
	public static JSONObject json = null;//license json
	private static final String SHARE_SYNC_TIME_KEY = "license_sync_time_key";
	/**
	 * When true, check, flush and loadPolicy return early without touching the server or cache.
	 */
	public static boolean backdoor = false;
	private static ConfigEngine configEngine = null;
	private final String CONFIG_ENGINE = "license";
	/**
	 * Written by licenseCb and read in loadLicensePolicy's retry loop; volatile so each read sees
	 * the latest write.
	 */
	private volatile boolean licenseValid = false;//license valid true/false
	private volatile boolean licenseGet = false;//license json got true/false
	private CountDownLatch licenseLatch = null;
	
	private ConfigEngine(){
		super ("license");
	}

	private ICallback licenseCb = new ICallback() {
		@Override
		public void onSuccess(CheckerMsg result) {
			try {
				json = new JSONObject(result.getResponsePlainText());
				if (json != null && json.has("license")) {
					JSONObject jsonLicense = json.getJSONObject("license");
					if (jsonLicense == null) {
						licenseGet = false;
						return;
					}
					// Only a license object with end_time counts as received; the JSON and sync
					// time are stored even when the date makes the license invalid, so check will
					// not refetch for a week.
					if (jsonLicense.has("end_time")) {
						
						String endTime = jsonLicense.getString("end_time");
						licenseValid = validTime(endTime);
						licenseGet = true;
						ShareUtil.SetJSONObject("K_LICENSE", json);
						long cur_time = System.currentTimeMillis();
						ShareUtil.SetLong(SHARE_SYNC_TIME_KEY, cur_time);
						return;
					} else {
						licenseGet = false;
					}
				} else {
					licenseGet = false;
				}
			} catch (Exception e) {
				EveriskLog.w("license callback exception " + e);
			}
		}
		@Override
		public void onFailure(CheckerMsg result) {
		}
	};
	
	public void updatePolicy() {
		
	};
	
	/**
	 * Synchronized so only one instance is made and backdoor is decided just once.
	 */
	public static synchronized ConfigEngine getInstance() {
		if (configEngine == null) {
			configEngine = new ConfigEngine();
			File file = new File("/data/local/tmp/riskl");
			
			if (CustomFactory.getInstance().isCCBModel()) {
				EveriskLog.d("License ccb model");
				backdoor = true;
			} else {
				// Precedence is the custom factory model first, then the reflected risk state,
				// then the marker file.
				if (ReflectManager.hasNEwRiskState()) {
					backdoor = ReflectManager.getRiskState("riskl");
				} else if (file.exists()) {
					EveriskLog.d("License backdoor detected!");
					backdoor = true;
				} else {
					backdoor = false;
				}
			}
			EveriskLog.d("ConfigEngine backdoor = " + backdoor);
		}
		
		return configEngine;
	}
	
	@Override
	public void check() {
		if (backdoor)
			return ;
		EveriskLog.i("ConfigEngine: check");
		boolean flagSync = false;
		// Zero means never synced; flush writes zero to force the next check to fetch.
		long last_sync_time = ShareUtil.GetLong(SHARE_SYNC_TIME_KEY, 0L);
		if (last_sync_time == 0L) {
			flagSync = true;
		} else {
			long cur_time = System.currentTimeMillis();
			// Example: a sync stored eight days ago gives 691200 seconds, which is at least
			// 604800, so a fetch follows.
			if ((cur_time - last_sync_time)/1000 >= update_slice_time) {
				EveriskLog.d(CONFIG_ENGINE + ": update_slice_time reach");
				flagSync = true;
			} else {
				EveriskLog.d(CONFIG_ENGINE + ": update_slice_time not reach");
			}
		}
		if (flagSync)
			requestLicenseFromServer();
	};
	
	private boolean validTime(String endTime) {//invalid: false, valid: true
		// Both dates are formatted and reparsed at day precision in GMT, so time of day is ignored
		// and end_time must be strictly after today; an end_time equal to today gives false.
		SimpleDateFormat fmt = new SimpleDateFormat("yy-MM-dd");
		fmt.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
		String curTime = fmt.format(new Date());
		try {
			Date end = fmt.parse(endTime);
			Date cur = fmt.parse(curTime);
			if (end.getTime() > cur.getTime()) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}
		EveriskLog.d("invalid license, curTime=" + curTime + ", endTime=" + endTime);
		return false;
	}
	
	public boolean loadLicensePolicy() {//invalid: false, valid: true
		EveriskLog.i("loadLicensePolicy");
        json = ShareUtil.GetJSONObject("K_LICENSE", null);
		if (json == null) {
				long count = 0;
				// Up to three requests, sleeping 1 s, 2 s and 3 s after the first, second and
				// third failed attempts; licenseGet is read right after each request returns.
				while (true) {
					if (++count > 3) {
						break;
					}
					EveriskLog.d("license retry: " + count);
					requestLicenseFromServer();
					if (licenseGet) {
						return licenseValid;
					}
					
					try {
						Thread.sleep(1000 * count); //wait longer on each retry
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return true;
		}
		
		EveriskLog.d("Local license: " + json.toString());
		try {
			// optJSONObject returns null instead of throwing when "license" is absent or not an
			// object.
			if (json.optJSONObject("license") != null && json.getJSONObject("license").has("end_time")) {
				String endTime = json.getJSONObject("license").getString("end_time");
				return validTime(endTime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
    public boolean loadPolicy() {
    	if (backdoor)
    		return true;
    	
        return loadLicensePolicy();
    }
    
    public JSONObject getPolicy(final String key) {
        String content = IO.readContentAsString(new File(
                "/Users/dev-user/Downloads/AndroidDev/RiskStubNew/testres/test.json"));
        EveriskLog.d(content);
        try {
			Config config = JSONUtil.convertJsonToObject(Config.class, content);
		} catch (Exception e) {
			EveriskLog.e("get policy config error:", e);
		}
        return new JSONObject();
    }
	
	private void requestLicenseFromServer() {
		try {
			// The callback is registered under this checker's name, which the message also
			// carries, before the send, so the reply can reach licenseCb.
			CallbackManager.registerCallback(licenseCb, checkerName);
			JSONObject jData = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			jsonArray.put("license");
			jData.put("type", jsonArray);
			TransportManager.sendMsgInSyncMode(
					new CheckerMsg(jData.toString(),
							BaseCommonMessage.headerString("download"),
							checkerName, "download", "download", false), 10000L);
		} catch (Exception e) {
			EveriskLog.w("requestLicenseFromServer exception " + e);
		}
	}
	
	@Override
	public String getName(){
		return "license";
	}
	
	@Override
	public void flush() {
		EveriskLog.i(CONFIG_ENGINE + ": flush()");
		if (backdoor)
			return;
		super.flush();
		// Clearing the sync time makes the following check request a fresh license.
		ShareUtil.SetLong(SHARE_SYNC_TIME_KEY, 0L);
		check();
	}
}
