package com.misarel.everisk.infoManager;

import android.provider.Settings;

import com.misarel.everisk.Agent;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AdbUsbStatus {



    private static final AdbUsbStatus adbUsbStatus = new AdbUsbStatus();

    private AdbUsbStatus() {
    }
    public static AdbUsbStatus getInstance() {
        return adbUsbStatus;
    }

    /**
     * Returns JSON like {"adb":true,"usbconnected":false}, or "" if building it throws. ADB counts
     * as enabled for any ADB_ENABLED value above 0, and a missing setting reads as 0.
     */
    public String getAdbUsbStatus(){
        BatteryChangedReceiver receiver = Battery.getInstance().receiver;

        boolean adbEnabled = Settings.Secure.getInt(Agent.getContext().getContentResolver(),Settings.Secure.ADB_ENABLED,0) > 0;
        boolean usbConnected = false;
        String adbStatus = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // With no registered battery receiver, USB is reported as not connected.
            if (receiver != null) {
                usbConnected = receiver.isUsbConnected();
            }
            jsonObject.put("adb", adbEnabled);
            jsonObject.put("usbconnected", usbConnected);
            adbStatus = jsonObject.toString();
        }catch (JSONException e) {
            EveriskLog.e(e);
        }
        return adbStatus;
    }
}
