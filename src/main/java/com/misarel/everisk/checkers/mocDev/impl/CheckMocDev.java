/*
 * Compares a previously stored device-info JSON object with a freshly collected one and reports
 * fields whose values changed, as a check for altered device identity. getMocDevInfo is the public
 * entry: it rejects empty input, calls checkModDev, wraps a non-empty change list as {"data":
 * [...]} and drops a result whose string form this instance already returned. checkModDev walks
 * the old object's keys, skips placeholder and excluded fields, sends "mac" to handleMacMoc and
 * "imei" to aboutImei, and when it accepts a change it stores the new object under "K_MSG_DEV"
 * through ShareUtil and flushes the "dev_info" checker. handleMacMoc keeps a remembered real MAC
 * under "K_REAL_MAC" across calls.
 */
package com.misarel.everisk.checkers.mocDev.impl;

import android.content.Context;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.infoManagerPlus.InfoBinder;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.JSONUtil;
import com.misarel.everisk.util.ReflectManager;
import com.misarel.everisk.util.ShareUtil;
import com.misarel.everisk.util.Utils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckMocDev {

    // 已上报过的模拟设备信息
    private Set<String> cacheInfo;
    /**
     * Created eagerly when the class initialises, so every caller of getInstance shares one
     * cacheInfo set, which only ever grows.
     */
    private static CheckMocDev checkMocDev = new CheckMocDev();

    private static final String HOMEPATH = "/data/data/";

    private CheckMocDev() {
        cacheInfo = new HashSet<String>();
    }

    public static CheckMocDev getInstance() {
        return checkMocDev;
    }

    /**
     * Fourteen characters: one from the bracketed class, then 13 hex digits, e.g. "A0000012345678"
     * matches.
     */
    private final static String MEID_PATTERN = "^[9,a-fA-F][0-9a-fA-F]{13}$"; // MEID
    /**
     * Fourteen or fifteen decimal digits, e.g. "123456789012345".
     */
    private final static String IMEI_PATTERN = "^[0-9]{14,15}$"; // IMEI

    /**
     * 比较新旧设备信息的字段，返回发生变化的字段列表；无变化时返回空数组
     */
    private static synchronized JSONArray checkModDev(Context context, JSONObject oldDevObj, JSONObject newDevObj) {
        EveriskLog.d("checkModDev method called");
        JSONArray msg = new JSONArray();
        // Set only on the imei path, when a change is found but the old value holds placeholder
        // text; it forces the save below even if msg stays empty.
        boolean isUpdate = false;
        // Keeps the placeholder-recovery save and flush to at most once per call, however many
        // fields recover.
        boolean canSetJsonObject = true;
        for (Iterator<String> iter = oldDevObj.keys(); iter.hasNext(); ) {
            String fieldName = iter.next();
            if ("cpu_abi".equals(fieldName) || fieldName.equals("phone_number"))
                continue;
            try {
                // Missing keys read as "N/A", which then fails the validity test; a non-String
                // value makes the cast throw, and the catch below skips only that field.
                String oldFieldValue = (String) JSONUtil.getJSONField(oldDevObj, fieldName, "N/A");
                String newFieldValue = (String) JSONUtil.getJSONField(newDevObj, fieldName, "N/A");
                // Fields with a placeholder on either side are never compared; if only the old
                // side is a placeholder, e.g. old "No Permission" and new "AB12", the new object
                // is stored silently instead of reported.
                if (!isValidDevInfoString(oldFieldValue) || !isValidDevInfoString(newFieldValue)) {
                    if (isValidDevInfoString(newFieldValue)) {
                        if (canSetJsonObject) {
                            ShareUtil.SetJSONObject("K_MSG_DEV", newDevObj);
                            CheckerEngine.getInstance().getChecker("dev_info").flush();
                            canSetJsonObject = false;
                        }
                    }
                    continue;
                }

                // These exclusions sit after the validity test, so their placeholder-to-valid
                // transitions still trigger the save above.
                if (fieldName.equals("run_mode")
                        || fieldName.startsWith("resolution_")
                        || fieldName.equals("imsi")
                        || fieldName.equals("sim_serial_number")
                        || fieldName.equals("origin_cert_md5"))
                    continue;
                // Queried for every field that gets this far, although only the mac branch reads
                // it; MAC changes are judged only while on Wi-Fi.
                boolean isWifi = ReflectManager.getNetWorkTypeName(context).equals("NETWORK_WIFI");
                if (fieldName.equals("mac")) {
                    if (!isWifi)
                        continue;
                    // The brand used for virtual-prefix lookup comes from the new object's
                    // "manufacturer" field.
                    JSONObject mac_info = handleMacMoc(oldFieldValue, newFieldValue, (String) JSONUtil.getJSONField(newDevObj, "manufacturer", "N/A"));
                    if (mac_info != null)
                        msg.put(mac_info);
                    continue;
                }

                if (fieldName.equals("bht_mac")) {
                    oldFieldValue = oldFieldValue.toLowerCase();
                    newFieldValue = newFieldValue.toLowerCase();
                }

                boolean flag = !oldFieldValue.equals(newFieldValue);

                // For imei, plain inequality is replaced by aboutImei; the old text is the whole
                // JSON array, so ["No Permission","861234567890123"] passes the validity test
                // above yet is caught here and turned into a silent update.
                if (fieldName.equals("imei")) {
                    flag = aboutImei(oldFieldValue, newFieldValue);
                    if (flag && (Utils.containsNA(oldFieldValue) || oldFieldValue.contains("null") || oldFieldValue.contains("No Permission") || oldFieldValue.contains("exception"))) {
                        flag = false;
                        isUpdate = true;
                    }
                }

                if (flag) {
                    // Each reported change has the shape {"field", "old", "cur"}.
                    JSONObject obj = new JSONObject();
                    obj.put("field", fieldName);
                    obj.put("old", oldFieldValue);
                    obj.put("cur", newFieldValue);
                    msg.put(obj);
                    EveriskLog.d("checkModDev fieldName old = " + oldFieldValue + " new = " + newFieldValue);
                }
            } catch (Exception e) {
                EveriskLog.e("checkModDev Exception " + e.toString());
            }

        }
        try {
            // When isUpdate recognises the change set, nothing is stored and the empty array below
            // is returned, so the old object stays the baseline.
            if ((isUpdate || msg.length() > 0) && !CheckMocDev.isUpdate(msg)) {
                ShareUtil.SetJSONObject("K_MSG_DEV", newDevObj);
                CheckerEngine.getInstance().getChecker("dev_info").flush();
                return msg;
            }
        } catch (Exception e) {
            EveriskLog.e("checkModDev Exception " + e.toString());
        }
        // A fresh array is returned because msg may hold entries that were suppressed or partly
        // built before an exception.
        msg = new JSONArray();
        return msg;

    }

    /**
     * Chooses a baseline MAC: the saved real MAC if present and not virtual, else the old value if
     * it is neither virtual nor "N/A", else the saved value, possibly null. A non-virtual new
     * value then becomes the baseline when none usable exists, or is reported when it differs
     * ignoring case. Example: nothing saved, old "aa:bb:cc:dd:ee:01", new "aa:bb:cc:dd:ee:02" with
     * no configured prefixes gives a report and stores the new value. Virtual new values are
     * neither reported nor stored.
     */
    private static JSONObject handleMacMoc(String oldValue, String newValue, String brand) {
        JSONObject MacModObj = null;
        try {
            String oldMac = null;
            String savedRealMac = ShareUtil.GetString("K_REAL_MAC", null);

            if (savedRealMac == null || isVirtualMac(savedRealMac, brand)) {
                if (!isVirtualMac(oldValue, brand) && !Utils.equalsNA(oldValue)) {
                    oldMac = oldValue;
                } else
                    oldMac = savedRealMac;
            } else
                oldMac = savedRealMac;

            if (!isVirtualMac(newValue, brand)) {
                if (oldMac == null || isVirtualMac(oldMac, brand)) {
                    oldMac = newValue;
                } else if (!oldMac.equalsIgnoreCase(newValue)) {
                    MacModObj = new JSONObject();
                    MacModObj.put("field", "mac");
                    MacModObj.put("old", oldMac);
                    MacModObj.put("cur", newValue);
                    EveriskLog.w("mac moc detect, old " + oldMac + " new " + newValue);
                    oldMac = newValue;
                }
            }

            // 仅在真实 MAC 被重新赋值时保存
            if (oldMac != savedRealMac) {
                // Also runs when the baseline came from oldValue, so a first usable MAC is
                // remembered even without a report.
                ShareUtil.SetString("K_REAL_MAC", oldMac);
            }
        } catch (Exception ex) {
            EveriskLog.w("handleMacMoc exception " + ex);
        }
        return MacModObj;
    }

    /**
     * Looks up device_reuse config, then virtual_mac_prefix, then the lowercased brand, and
     * matches any listed prefix ignoring case. A missing config key, or an exception inside the
     * try such as a null config, yields false.
     */
    private static boolean isVirtualMac(String mac, String brand) {
        String TAG = "isVirtualMac ";
        JSONObject jConf = ConfigChecker.getCheckerConf("device_reuse");

        brand = brand.toLowerCase();
        mac = mac.toLowerCase();

        try {
            if (jConf.has("virtual_mac_prefix")) {
                JSONObject macPrefixConf = jConf.getJSONObject("virtual_mac_prefix");
                if (macPrefixConf.has(brand)) {
                    JSONArray macPrefixList = macPrefixConf.getJSONArray(brand);
                    for (int i = 0; i < macPrefixList.length(); i++) {
                        String prefix = macPrefixList.getString(i).toLowerCase();
                        if (mac.startsWith(prefix)) {
                            EveriskLog.d(mac + " is a " + brand + " virtualMac");
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            EveriskLog.w(TAG + "exception " + ex);
        }
        return false;
    }

    /**
     * True for placeholder text, for the two fixed literal values, or for a string of one to
     * fifteen zeros.
     */
    private static boolean imeiInvaild(String imeiString) {
        return Utils.containsNA(imeiString)
                || imeiString.contains("null")
                || imeiString.contains("No Permission")
                || imeiString.contains("exception")
                || imeiString.equals("812345678912345")
                || imeiString.equals("865407010000009")
                || Utils.patternMatcher(imeiString, "^0{1,15}$");
    }

    /**
     * True when one value has the MEID shape and the other the IMEI shape, in either order, e.g.
     * "A0000012345678" against "123456789012345".
     */
    private static boolean meidConversionImei(String rightImei, String wrongImei) {
        return Utils.patternMatcher(rightImei, MEID_PATTERN)
                && Utils.patternMatcher(wrongImei, IMEI_PATTERN)
                || Utils.patternMatcher(rightImei, IMEI_PATTERN)
                && Utils.patternMatcher(wrongImei, MEID_PATTERN);
    }

    /**
     * Both values are JSON array text. With two slots on each side it returns true only if the
     * text differs, the two numbers are not merely swapped, every slot is valid, and no slot
     * changed between MEID and IMEI shape while CDMA is reported. Text that is not a JSON array,
     * or an empty array, throws and ends in false.
     */
    private static boolean aboutImei(String oldImeiString, String newImeiString) {
        EveriskLog.d("aboutImei method called , oldImei = " + oldImeiString + " ," + "newImei = " + newImeiString);
        if (oldImeiString == null || newImeiString == null
                || Utils.containsNA(newImeiString)
                || newImeiString.contains("null")
                || newImeiString.contains("No Permission")
                || newImeiString.contains("exception"))
            return false;
        try {
            JSONArray oldFieldValue = new JSONArray(oldImeiString);
            JSONArray newFieldValue = new JSONArray(newImeiString);
            // Example of the swap case: ["111111111111111","222222222222222"] against
            // ["222222222222222","111111111111111"] is logged and not reported.
            if (oldFieldValue.length() == newFieldValue.length() && oldFieldValue.length() == 2) {
                if (!oldImeiString.equals(newImeiString)) {
                    String oldImei1 = oldFieldValue.getString(0);
                    String oldImei2 = oldFieldValue.getString(1);
                    String newImei1 = newFieldValue.getString(0);
                    String newImei2 = newFieldValue.getString(1);
                    if (!(oldImei1.equals(newImei2) && oldImei2.equals(newImei1))) {
                        if (imeiInvaild(oldImei1) || imeiInvaild(oldImei2))
                            return false;

                        if (imeiInvaild(newImei1) || imeiInvaild(newImei2))
                            return false;

                        if (meidConversionImei(oldImei1, newImei1) || meidConversionImei(oldImei2, newImei2)) {
                            if (InfoBinder.getIntance().iRealTimeInfoTarget().mobileNetWorkTypeIsCDMA(Agent.getContext())
                                    || InfoBinder.getIntance().iRealTimeInfoTarget().phoneNetworkStandardIsCDMA(Agent.getContext())) {
                                return false;
                            }
                        }
                        return true;
                    } else {
                        EveriskLog.d("two imei numbers swapped!");
                    }
                }
            } else {
                // Any other length pairing, such as one slot against two, compares only the first
                // element of each.
                String oldImei = oldFieldValue.getString(0);
                String newImei = newFieldValue.getString(0);
                if (!oldImei.equals(newImei)) {
                    if (imeiInvaild(oldImei) || imeiInvaild(newImei))
                        return false;

                    if (meidConversionImei(oldImei, newImei)) {
                        if (InfoBinder.getIntance().iRealTimeInfoTarget().mobileNetWorkTypeIsCDMA(Agent.getContext())
                                || InfoBinder.getIntance().iRealTimeInfoTarget().phoneNetworkStandardIsCDMA(Agent.getContext())) {
                            return false;
                        }
                    }

                    return true;
                }
            }
        } catch (Exception e) {
            EveriskLog.e(e);
        }
        return false;
    }

    /**
     * Rejects null, empty, the listed placeholder tokens, mostly ignoring case, and three fixed
     * MAC strings; checkModDev uses it to decide whether a field is comparable at all.
     */
    protected static boolean isValidDevInfoString(String input) {
        return input != null && !input.isEmpty() && !input.equalsIgnoreCase("null") &&
                !input.equalsIgnoreCase("ni_null") && !input.equalsIgnoreCase("addr_null") &&
                !input.equalsIgnoreCase("exception") && !input.equalsIgnoreCase("unknown") && !Utils.equalsNA(input) &&
                !input.equalsIgnoreCase("No Permission") && !input.equalsIgnoreCase("NO READ_PHONE_STATE") &&
                !input.equalsIgnoreCase("Need_BLUETOOTH_permission") && !input.equalsIgnoreCase("NO ACCESS_WIFI_STATE") &&
                !input.equals("00:00:00:00:00:00") && !input.equals("02:00:00:00:00:00") && !input.equalsIgnoreCase("ff:ff:ff:ff:ff:ff");
    }

    /**
     * Counts entries for dev_date and dev_date_utc plus a fingerprint entry whose text before the
     * first "/" matches ignoring case; true only when the count is exactly 3. Other entries in the
     * list do not affect the count, so extra changed fields still allow true.
     */
    private static boolean isUpdate(JSONArray rst) {
        boolean flag = false;
        try {
            int has_filed = 0;
            for (int i = 0; i < rst.length(); i++) {
                JSONObject jo = (JSONObject) rst.get(i);
                String key = jo.getString("field");
                if (key.equals("dev_date") || key.equals("dev_date_utc")) {
                    has_filed++;
                } else if (key.equals("fingerprint")) {
                    String old = jo.getString("old").split("/")[0].toLowerCase();
                    String cur = jo.getString("cur").split("/")[0].toLowerCase();
                    if (old.equals(cur))
                        has_filed++;
                }
            }
            if (has_filed == 3) {
                flag = true;
            }

        } catch (Exception e) {
            EveriskLog.e("isUpdata Exception " + e.toString());
        }
        return flag;
    }

    /**
     * Returns null for a null context, null or empty objects, no changes, a result already
     * returned, or an exception; checkModDev may still have stored newDevObj in those cases.
     */
    public JSONObject getMocDevInfo(Context context, JSONObject oldDevObj, JSONObject newDevObj) {
        EveriskLog.d("getMocDevInfo method called ");

        if (context == null || oldDevObj == null || oldDevObj.length() <= 0
                || newDevObj == null || newDevObj.length() <= 0) {
            return null;
        }
        EveriskLog.d("both of oldDevices and newDevices are not null and length > 0 , start check mocDev");

        try {
            JSONArray value = checkModDev(context, oldDevObj, newDevObj);
            if (value != null && value.length() > 0) {
                JSONObject obj = new JSONObject();
                obj.put("data", value);
                // Duplicates are detected by the exact string form, so the same changes listed in
                // a different order count as new.
                if (!cacheInfo.contains(obj.toString())) {
                    cacheInfo.add(obj.toString());
                    return obj;
                } else {
                    EveriskLog.d("mocDev message has sent once , continue checking");
                }
            }

        } catch (JSONException e) {
            EveriskLog.e("getMocDevInfo method JSONException " + e.toString());

        } catch (Exception e) {
            EveriskLog.e("getMocDevInfo method Exception " + e.toString());
        }
        return null;
    }

}
