/*
 * Collects Wi-Fi details through the WifiManager of the Agent's application context: saved network
 * SSIDs as a pipe-joined string, visible scan results as a JSON array, and the current connection
 * as a JSON object. Each method first checks ACCESS_WIFI_STATE through Utils.getPermissionSafety.
 * When the permission is missing, it logs a debug line and skips the query. Any exception is
 * logged, and in both cases the method returns an empty string rather than null. The singleton
 * keeps no state between calls.
 */
package com.misarel.everisk.infoManager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.misarel.everisk.Agent;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiListInfo {
    private static final WifiListInfo wifiListInfo = new WifiListInfo();

    private WifiListInfo() {

    }

    public static WifiListInfo getInstance() {
        return wifiListInfo;
    }

    public String getWifiList() {
        String wifiInfos = null;
        try {
            StringBuilder sb = new StringBuilder();
			if(PackageManager.PERMISSION_GRANTED == Utils.getPermissionSafety(Manifest.permission.ACCESS_WIFI_STATE)) {
				WifiManager wifiManager = (WifiManager) Agent.getContext().getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
				List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
				// An exception here, such as from a null list, is caught below and turns the
				// result into "".
				for (WifiConfiguration wifi : list) {
					// Each SSID gets a leading pipe, so two networks "a" and "b" build "|a|b".
					sb.append("|" + wifi.SSID);
				}
				wifiInfos = sb.toString();
				if (wifiInfos != null && wifiInfos.length() > 0) {
					// Removing the first pipe turns "|a|b" into "a|b"; when there are no saved
					// networks the string stays empty and is skipped.
					wifiInfos = wifiInfos.substring(1);
				}
			} else {
				EveriskLog.d("no Permission ACCESS_WIFI_STATE!");
			}
        } catch (Exception ex) {
            EveriskLog.e(ex);
        }
        return wifiInfos==null?"":wifiInfos;
    }

    public String getScanWifiList() {
        String result = null;
        try {
			if(PackageManager.PERMISSION_GRANTED == Utils.getPermissionSafety(Manifest.permission.ACCESS_WIFI_STATE)) {
				WifiManager wifiManager = (WifiManager) Agent.getContext().getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
				List<ScanResult> list = wifiManager.getScanResults();
				JSONArray ja = new JSONArray();
				// Each visible access point becomes one object with its SSID, BSSID and signal
				// level in dBm.
				for (ScanResult sr : list) {
					JSONObject jo = new JSONObject();
					jo.put("ssid", sr.SSID);
					jo.put("bssid", sr.BSSID);
					jo.put("level", sr.level);
					ja.put(jo);
				}
				result = ja.toString();
			} else {
				EveriskLog.d("no Permission ACCESS_WIFI_STATE");
			}
        } catch (Exception ex) {
            EveriskLog.e(ex);
        }
        return result==null?"":result;
    }

    public String getConnectedWifi() {
        String result = null;
        try {
			if(PackageManager.PERMISSION_GRANTED == Utils.getPermissionSafety(Manifest.permission.ACCESS_WIFI_STATE)) {
				WifiManager wifiManager = (WifiManager) Agent.getContext().getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
				// Only the SSID and BSSID of the current connection are reported, as a single JSON
				// object.
				WifiInfo wi = wifiManager.getConnectionInfo();
				JSONObject jo = new JSONObject();
				jo.put("ssid", wi.getSSID());
				jo.put("bssid", wi.getBSSID());
				result = jo.toString();
			}  else {
				EveriskLog.d("no Permission ACCESS_WIFI_STATE");
			}
        } catch (Exception ex) {
            EveriskLog.e(ex);
        }
        return result==null?"":result;
    }
}
