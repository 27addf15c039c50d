/*
 * Periodically gathers device attributes into event records and uploads them in batches of two,
 * stopping once an upload succeeds. The constructor reads the checker config into two key lists.
 * Each check() merges dynamic attributes, which are re-read every time, with static ones, which
 * are computed once into InfoManager.dataDummy. It then adds cell and network data and appends one
 * event to the shared static epDataArray. When that array holds two events, addMobilePoolHeader
 * wraps them in a device header and TransportManager sends them; the callback's success stops
 * later collection, while a failure clears the batch.
 */
package com.misarel.everisk.checkers.mobilePool;

import android.text.TextUtils;

import com.misarel.everisk.Agent;
import com.misarel.everisk.BaseCommonMessage;
import com.misarel.everisk.api.remote.ccb.CcbRemote;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.infoManager.InfoManager;
import com.misarel.everisk.transport.TransportManager;
import com.misarel.everisk.transport.callback.CallbackManager;
import com.misarel.everisk.transport.callback.ICallback;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ReflectManager;
import com.misarel.everisk.util.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MobilePoolChecker
 * @Description:存储池检测
 */
@SuppressWarnings("ALL")
public class MobilePoolChecker extends PeriodicChecker{
    /**
     * Attribute names from the config "content" value, looked up fresh on every check.
     */
    private List<String> keys = new LinkedList<String>();
	/**
	 * Attribute names from "content_dummy", used only to fill InfoManager.dataDummy while it is
	 * empty.
	 */
	private List<String> keys_dummy = new LinkedList<String>();
	private ICallback iCallback;
	private final static String PROTOLTYPE = "aograph_upload";
	/**
	 * Static, so events from any instance accumulate here until a batch is sent or a failed send
	 * replaces the array.
	 */
	private static JSONArray epDataArray = new JSONArray();
	private volatile static boolean hasSendSuccess = false;//防止重复发送成功消息
    public MobilePoolChecker() {
        // Period argument is 60 * 2 = 120, in the units PeriodicChecker uses.
        super("mobile_pool", 60 * 2);
        iCallback = new ICallback() {
			@Override
			public void onSuccess(CheckerMsg result) {
				// Makes every later check() take the stop branch instead of collecting again.
				hasSendSuccess = true;
				EveriskLog.i("mobilePoolChecker send message success");
			}			
			@Override
			public void onFailure(CheckerMsg result) {
				// Discards the failed batch so the next two checks build a fresh pair to send.
				epDataArray = new JSONArray();
				EveriskLog.i("mobilePoolChecker send message failed");
			}
		};
		try {
			JSONObject getConfig = ConfigChecker.getCheckerConf("mobile_pool");
			EveriskLog.d("MobilePoolChecker getConfig = " + getConfig);
			// A missing or empty config leaves both key lists empty, so check() then merges no
			// per-key attributes.
			if(getConfig != null && getConfig.length() > 0) {
				String content = null, content_dummy = null;
				if(getConfig.has("content")) {
					content = getConfig.getString("content");
				}
				if(getConfig.has("content_dummy")) {
					content_dummy = getConfig.getString("content_dummy");
				}
				if(!TextUtils.isEmpty(content)) {
					// Splits on a literal '|' (escaped because split takes a regex), e.g.
					// "imei|model" gives two keys; String.split drops trailing empty pieces.
					String[] attributes  = content.split("\\|");
					for (String attribute : attributes) {
						EveriskLog.d("attribute = " + attribute);
						keys.add(attribute);
					}
				}
				if(!TextUtils.isEmpty(content_dummy)) {
					String[] attributes_dummy  = content_dummy.split("\\|");
					for (String attribute_dummy : attributes_dummy) {
						EveriskLog.d("attribute_dummy = " + attribute_dummy);
						keys_dummy.add(attribute_dummy);
					}
				}
			} else {
				EveriskLog.d("get MobilePoolChecker config failed");
			}
		} catch (JSONException e) {
			EveriskLog.e(e);
		}
    }

    @Override
    public void start() {
    	EveriskLog.d("MobilePoolChecker checker start");
    }
	
	@Override
	public void check() {
		try {
			EveriskLog.d("MobilePoolChecker checker check");
			// Collection runs only until one upload succeeds and only while flow control is not in
			// interrupt mode.
			if(!hasSendSuccess && !Agent.iFlowControl.isInterruptModel()) {
				// Registers iCallback under checkerName before any send, so its success or failure
				// handler can update the shared flag and array.
				CallbackManager.registerCallback(iCallback, checkerName);
				JSONObject mobileInfo = new JSONObject();
				//动态
				for (String key : keys) {
					JSONObject json = InfoManager.getInstance().toJson(key);
					Utils.mergeJson(mobileInfo, json);
				}
				//静态
				if(InfoManager.dataDummy.length() == 0){
					for (String key : keys_dummy) {
							InfoManager.getInstance().toJsonDummy(key);
					}
				}
				Utils.mergeJson(mobileInfo, InfoManager.dataDummy);
				//cell
				JSONObject cellInfo = InfoManager.getInstance().getCellInfo(Agent.getContext());
				// If any one of the three cell fields is missing, all three are set to empty
				// strings, so every event carries the same cell keys.
				if(!cellInfo.has("cell_id") || !cellInfo.has("location_area_code") || !cellInfo.has("mobile_network_code")) {
					cellInfo.put("cell_id", "");
					cellInfo.put("location_area_code", "");
					cellInfo.put("mobile_network_code", "");
				}
				JSONObject epJson = new JSONObject();
				epJson.put("et", "apm");
				epJson.put("ek", "_performance");
				epJson.put("em", "sys");
				epJson.put("timestamp", "" + System.currentTimeMillis());
				epJson.put("uid", android.os.Process.myUid());
				epJson.put("session_id", "266a8195-a591-466d-821c-a24060854461");
				epJson.put("net", ReflectManager.getNetWorkTypeName(Agent.getContext()));
				epJson.put("lbs", "N/A");
				epJson.put("cell", cellInfo);
				epJson.put("attribute", mobileInfo);
				epDataArray.put(epJson);
				// Sends only when exactly two events are queued: the first check adds one, and the
				// second brings the count to two and triggers the upload.
				if(epDataArray != null && epDataArray.length() == 2) {
					EveriskLog.d("MobilePoolChecker checker before send mobileInfo = " + mobileInfo.toString());
					CheckerMsg checkerMsg = new CheckerMsg(addMobilePoolHeader(epDataArray).toString(), new JSONObject().toString(), checkerName, PROTOLTYPE, "upload", false);
			        TransportManager.sendMsg(checkerMsg);
				}
			} else {
				EveriskLog.d("MobilePoolChecker message has sent success! not check any more");
				// Reached both after a successful upload and while in interrupt mode; either way
				// InfoManager is stopped.
				InfoManager.getInstance().stop(Agent.getContext());
			}
		} catch (Exception e) {
			EveriskLog.e(e);
		}
	}
	
	
	/**
	 * Builds the upload envelope around the event array; on a JSONException the partly filled
	 * object is still returned.
	 */
	static JSONObject addMobilePoolHeader(JSONArray epArray) {
		JSONObject mobilePoolJson = new JSONObject();
		try {
			JSONObject contentJson = new JSONObject();
			JSONObject cpJson = new JSONObject();
			String versionName = Utils.getAppVerName(Agent.getContext().getPackageName());
			// Each device field falls back to an empty string when Utils.deviceInfo lacks its key.
			cpJson.put("model", Utils.deviceInfo.has("model") ? Utils.deviceInfo.getString("model") : "");	// 机型
			cpJson.put("brand", Utils.deviceInfo.has("brand") ? Utils.deviceInfo.getString("brand") : "");	// 品牌
			// Width and height are joined as WxH, e.g. 1080 and 2340 give "1080x2340"; if both are
			// missing the value is just "x".
			cpJson.put("rp", String.format(Locale.US, "%sx%s", Utils.deviceInfo.has("resolution_w") ? Utils.deviceInfo.getInt("resolution_w") + "" : "",
					Utils.deviceInfo.has("resolution_h") ? Utils.deviceInfo.getInt("resolution_h") + "" : ""));	// 分辨率(WxH)
			cpJson.put("mac", Utils.deviceInfo.has("mac") ? Utils.deviceInfo.getString("mac") : "");	// 卡mac地址
			cpJson.put("idfv", "");
			cpJson.put("did", Utils.deviceInfo.has("imei") ? Utils.deviceInfo.getString("imei") : "");	// 设备id
			cpJson.put("device_id", Utils.getUdid());
			cpJson.put("os", "android");	// 系统平台(android、iphone)
			cpJson.put("os_version", Utils.deviceInfo.has("os_version") ? Utils.deviceInfo.getString("os_version") : "");
			EveriskLog.d("mobile=== os_version = " + (Utils.deviceInfo.has("os_version") ? Utils.deviceInfo.getString("os_version") : ""));
			cpJson.put("carrier", Utils.deviceInfo.has("manufacturer") ? Utils.deviceInfo.getString("manufacturer") : "");
			EveriskLog.d("mobile=== carrier = " + (Utils.deviceInfo.has("manufacturer") ? Utils.deviceInfo.getString("manufacturer") : ""));
			cpJson.put("wm", "");
			cpJson.put("plt", "aphone");
			cpJson.put("app_ver", versionName);	// 目标app版本
			cpJson.put("sdk_ver", "1.0.7");
			cpJson.put("ext", new JSONObject());
			contentJson.put("task_id", "104903377489832686");
			contentJson.put("_v", "2.1");
			contentJson.put("_rk", "810dabdf-9dcc-49bb-8cfe-592c10491727");
			contentJson.put("_serial", "0");
			contentJson.put("_time", "" + System.currentTimeMillis());
			contentJson.put("_cp", cpJson);
			// The events go in as a JSON array here, but the whole content block is later stored
			// as a string in the outer object.
			contentJson.put("_ep", epArray);
			
			mobilePoolJson.put("protol_type", PROTOLTYPE);
			mobilePoolJson.put("udid", Utils.getUdid());
			mobilePoolJson.put("appVersion", versionName);
			mobilePoolJson.put("agent_id", BaseCommonMessage.agentId);
			mobilePoolJson.put("taskId", "104903377489832686");
			mobilePoolJson.put("platform", "aphone");
			mobilePoolJson.put("apiVersion", "v1");
			mobilePoolJson.put("appKey", "YOUR_APP_KEY");
			mobilePoolJson.put("timestamp", "" + System.currentTimeMillis());
			mobilePoolJson.put("deviceId", Utils.getUdid());
			mobilePoolJson.put("location", "未知");
			mobilePoolJson.put("sdkVersion", "1.0.7");
			mobilePoolJson.put("uid", "");
			mobilePoolJson.put("content", contentJson.toString());
			// CcbRemote.addExtra receives the envelope only after all standard fields are set.
			CcbRemote.addExtra(mobilePoolJson);
		} 
	    catch (JSONException e) {
			EveriskLog.e(e);
		}
		return mobilePoolJson;
	}
}
