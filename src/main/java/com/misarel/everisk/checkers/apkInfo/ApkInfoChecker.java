/*
 * Scans installed APK information once through the ScanApkInfo singleton and uploads it under the
 * "apkinfo" key, tagged with ScanApkInfo's current apk_flag. flush() resets the checker and scans
 * again. check() registers a callback whose failure handler passes the response text back to
 * ScanApkInfo.afterSend, so ScanApkInfo sees what the send returned.
 */
package com.misarel.everisk.checkers.apkInfo;

import android.content.Context;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.OneTimeChecker;
import com.misarel.everisk.checkers.apkInfo.impl.ScanApkInfo;
import com.misarel.everisk.transport.callback.CallbackManager;
import com.misarel.everisk.transport.callback.ICallback;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkInfoChecker extends OneTimeChecker {
    public ApkInfoChecker() {
        super("apk_info");
    }

    @Override
    public void flush() {
    	// After the base flush, start() and check() run again, so each flush triggers a fresh scan
    	// and upload.
    	super.flush();
    	start();
    	check();
    }

    ICallback iCallback = new ICallback() {

        @Override
        public void onSuccess(CheckerMsg result) {

        }

        @Override
        public void onFailure(CheckerMsg result) {
            // Only the failure path forwards the response text to afterSend; onSuccess does
            // nothing.
            ScanApkInfo.getInstance().afterSend(result.getResponsePlainText());
        }
    };

    @Override
    public void check() {
    	try {
    		EveriskLog.d("apkinfo checker check start");
    		// The callback is registered under checkerName on every check, before any data is
    		// pushed.
    		CallbackManager.registerCallback(iCallback, checkerName);
    		Context context = Agent.getContext();
    		if(null != context) {
    			// The scan, the read of the merged array and the send happen under one lock, so
    			// concurrent checks on the same checker cannot interleave them.
    			synchronized(this) {
        			ScanApkInfo.getInstance().scanInsApkInfo(context);
        			JSONArray mergeApkInfo = ScanApkInfo.getInstance().getApkInfoMsg();
    				EveriskLog.d("mergeApkInfo.length() == " + mergeApkInfo.length());
    				sendMsg(mergeApkInfo);
            	}
    		}
    	}catch(Exception e) {
    		EveriskLog.e("apkinfo checker exception : " + e.getMessage());
    	}
    }

    private void sendMsg(JSONArray info) {
        JSONObject changeJson = new JSONObject();
        try {
            // ALL, UPDATE and UNKNOW include the array under "data"; SAME sends only the flag. The
            // flag is the lowercased enum name, e.g. "update". Any other value leaves the object
            // empty, and it is still pushed.
            switch (ScanApkInfo.getInstance().getApkFlag())  {
                case ALL:
                    changeJson.put("data", info);
                    changeJson.put("apk_flag", ScanApkInfo.APK_FLAG.ALL.toString().toLowerCase());
                    break;
                case UPDATE:
                    changeJson.put("data", info);
                    changeJson.put("apk_flag", ScanApkInfo.APK_FLAG.UPDATE.toString().toLowerCase());
                    break;
                case UNKNOW:
                    changeJson.put("data", info);
                    changeJson.put("apk_flag", ScanApkInfo.APK_FLAG.UNKNOW.toString().toLowerCase());
                    break;
                case SAME:
                    changeJson.put("apk_flag", ScanApkInfo.APK_FLAG.SAME.toString().toLowerCase());
                    break;
                default:
                    break;
            }

            push("upload", "apkinfo", changeJson.toString());
        }catch(JSONException e) {
            EveriskLog.e("ApkInfoChecker.sendMsg JSONException " + e.toString());
        }
    }
}
