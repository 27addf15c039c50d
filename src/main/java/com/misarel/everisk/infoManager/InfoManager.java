package com.misarel.everisk.infoManager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.misarel.everisk.Agent;
import com.misarel.everisk.infoManagerPlus.InfoBinder;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.IO;
import com.misarel.everisk.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * start must run before types that use the stored context (running_packages, alarms) or tracked
 * data (battery, pedometer).
 */
public class InfoManager {
    private static final InfoManager ourInstance = new InfoManager();
    /**
     * Shared across calls: each toJsonDummy call adds its key to this same object, so earlier keys
     * stay in later results.
     */
    public static JSONObject dataDummy = new JSONObject();
    private Context context;

    public static InfoManager getInstance() {
        return ourInstance;
    }

    private InfoManager() {
    }

    public void start(Context context) {
        this.context = context;
        Battery.getInstance().startTrack(context);
        Sensor.getInstance().startTrack(context);
    }

    /**
     * The context is stored here too, so alarms and running_packages still have one after stop.
     */
    public void stop(Context context) {
        this.context = context;
        Battery.getInstance().stopTrack(context);
        Sensor.getInstance().stopTrack(context);
    }

    public String toJsonString() {
        JSONObject data = toJson();
        return data != null ? data.toString() : "";
    }

    /**
     * Result looks like {"attribute":{"battery":"57/100"}}.
     */
    public JSONObject toJson() {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("attribute", Battery.getInstance().toJson());
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }




    /***
     * description : get cell info
     * @param context : context
     * @return : cell info
     */
    public JSONObject getCellInfo(Context context) {
        // Every path returns this object. It stays empty when the service is missing, permission
        // is denied, the phone type is neither GSM nor CDMA, or no location is known.
        JSONObject cellInfo = new JSONObject();

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return cellInfo;
            }

            int phoneType = tm.getPhoneType(); // 获取手机类型
            if (Utils.getPermissionSafety("android.permission.ACCESS_COARSE_LOCATION")==PackageManager.PERMISSION_GRANTED) {
                switch (phoneType) {
                    case TelephonyManager.PHONE_TYPE_GSM:
                        GsmCellLocation gsmCellLocation = (GsmCellLocation) tm.getCellLocation();
                        if (gsmCellLocation != null) {
                            String cell_id = String.valueOf(gsmCellLocation.getCid());
                            String location_area_code = String.valueOf(gsmCellLocation.getLac());
                            // For GSM this key holds the SIM operator string (MCC followed by
                            // MNC), not the MNC alone.
                            String mobile_network_code = String.valueOf(tm.getSimOperator());
                            cellInfo.put("cell_id", cell_id);
                            cellInfo.put("location_area_code", location_area_code);
                            cellInfo.put("mobile_network_code", mobile_network_code);
                        }
                        break;
                    case TelephonyManager.PHONE_TYPE_CDMA:
                        CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) tm.getCellLocation();
                        if (cdmaCellLocation != null) {
                            // CDMA fills the same three keys with base station, network and system
                            // IDs.
                            String cell_id = String.valueOf(cdmaCellLocation.getBaseStationId());
                            String location_area_code = String.valueOf(cdmaCellLocation.getNetworkId());
                            String mobile_network_code = String.valueOf(cdmaCellLocation.getSystemId());
                            cellInfo.put("cell_id", cell_id);
                            cellInfo.put("location_area_code", location_area_code);
                            cellInfo.put("mobile_network_code", mobile_network_code);
                        }
                        break;
                }
            }else{
                // no coarse location permission
                EveriskLog.d("InfoManager.getCellInfo no permission android.permission.ACCESS_COARSE_LOCATION");
            }
        } catch (Exception e) {
            EveriskLog.e(e);
        }

        return cellInfo;
    }




    /***
     * get device system info
     */
    public String getAlarms() {

        // Returns "" rather than null when no alarm is set or the read fails.
        String alarmTime = null;
        try {
            // Get alarms
            alarmTime = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (alarmTime == null) {
            alarmTime = "";
        }
        return alarmTime;
    }

    public String getUserIdentity() {
        // The trimmed output of running id through Utils.execCmd.
        return Utils.execCmd("id").trim();
    }

    public String getCmdLine()
    {
        RandomAccessFile cmdFile = null;
        try {
            cmdFile = new RandomAccessFile("/proc/cmdline", "r");
            // Only the first line is read, which is where /proc/cmdline keeps the whole kernel
            // command line. Any failure returns null.
            String cmdline = cmdFile.readLine();

            // Nulled after closing so the finally block does not close it again.
            cmdFile.close();
            cmdFile = null;

            EveriskLog.d("getCmdLine cmdline = " + cmdline);
            return cmdline;
        } catch (Exception e) {
            EveriskLog.e("Sample memory failed: " + e.getMessage());
        } finally {
            if (cmdFile != null) {
                try {
                    cmdFile.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public String getInterrupt()
    {
        return getFileContent("/proc/interrupts", "|");
    }


    public String getBuildProp()
    {
        return getFileContent("/system/build.prop", "|");
    }

    /**
     * Joins non-blank, non-# lines, untrimmed, with separator. E.g. lines "a", "", "#x", "b" with
     * "|" give "a|b". A read failure or null result gives "".
     */
    public String getFileContent(String fileName, String separator)
    {
        String value = "";
        try {
            List<String> lines = IO.readLines(new File(fileName));

            if (null != lines && lines.size() > 0) {
                for (String line : lines) {
                    if (line == null || line.trim().equals("")) {
                        continue;
                    }
                    //skip # ...
                    if (line.startsWith("#")) {
                        continue;
                    }
                    value += (separator + line);
                }

                if (!value.isEmpty()) {
                    // Removes one character, so only a one-character separator is fully stripped
                    // from the front.
                    value = value.substring(1);
                }
            }
        }catch (Exception e){
            EveriskLog.d(e);
        }

        return value;
    }


    /**
     * Returns {type: value} for known types, with null stored as "". wifi_state and root write
     * their own entry, and unknown types give an empty object. On an exception it is logged and
     * the object is returned as it stands.
     */
    public JSONObject toJson(String type) {
        EveriskLog.d("InfoManager toJson type = "+type);
        JSONObject data = new JSONObject();

        boolean bExpectedType = true;
        try {
            String value = "";
            switch (type) {
                case "battery"://电池信息
                    value = Battery.getInstance().toString();
                    break;
                case "running_packages"://获取当前运行的应用或服务
                    value = RunningPackage.getInstance().getRunningPackageString(context);
                    break;
                case "storage"://获取磁盘空间信息
                    value = Storage.getInstance().getDiskStorage();
                    break;
                case "diskstats"://磁盘挂载信息
                    value = DiskStats.getInstance().getDiskStats();
                    break;
                case "user_identity"://获取系统用户ID
                    value = this.getUserIdentity();
                    break;
                case "alarms"://获取系统闹钟时间
                    value = this.getAlarms();
                    break;
                case "sensor"://传感信息
                    value = SensorListener.getSensors(Agent.getContext());
                    break;
                case "pedometer"://计步器
                    value = Sensor.getInstance().pedometer();
                    break;
                case "installed_packages"://已安装应用
                    value = InstalledPackages.getInstance().getInstallPackages();
                    break;
                case "adb_status"://adb状态收集
                    value = AdbUsbStatus.getInstance().getAdbUsbStatus();
                    break;
                case "wifi_list"://已知的wifi列表
                    value = WifiListInfo.getInstance().getWifiList();
                    break;
                case "connect_wifi"://已连接的wifi
                    value = WifiListInfo.getInstance().getConnectedWifi();
                    break;
                case "wifi_state":
                    value = new JSONArray().toString();
                    // An empty scan string becomes "[]" so the entry is always JSON array text.
                    if (!WifiListInfo.getInstance().getScanWifiList().equals("")){
                        value = WifiListInfo.getInstance().getScanWifiList();
                    }
                    data.put(type, value);
                    bExpectedType = false;
                    break;
                case "cmdline":
                    value = this.getCmdLine();
                    break;
                case "interrupt":
                    value = this.getInterrupt();
                    break;
                case "build_prop":
                    value = this.getBuildProp();
                    break;
                case "root":
                    // Stored as the number 1 or 0, not a string.
                    data.put(type, InfoBinder.getIntance().iReuseableInfoTarget().isRoot(Agent.getContext()) ? 1 : 0);
                    bExpectedType = false;
                    break;
                default:
                    bExpectedType = false;
                    break;
            }

            if (bExpectedType) {
                if (value == null) {
                    value = "";
                }

                data.put(type, value);
            }
        } catch (Exception e) {
            EveriskLog.e(e);
        }

        return data;
    }


    public JSONObject toJsonDummy(String type) {
        // Fixed placeholders, never collected: "" for text types, "[]" for list types. Unknown
        // types add nothing, and the shared object is returned.
        String emptyArray = new JSONArray().toString();
        try {
            switch (type) {
                case "cpu_usage"://cpu占用信息收集
                    dataDummy.put(type, "");
                    break;
                case "getgrop_info":
                    dataDummy.put(type, "");
                    break;
                case "pn":
                    dataDummy.put(type, "");
                    break;
                case "photo"://获取手机相册信息
                    dataDummy.put(type, emptyArray);
                    break;
                case "contacts"://收集通讯录联系人信息
                    dataDummy.put(type, emptyArray);
                    break;
                case "call"://获取通话详单
                    dataDummy.put(type, emptyArray);
                    break;
                case "message"://短信
                    dataDummy.put(type, emptyArray);
                    break;
                case "imsi":
                    dataDummy.put(type, "");
                    break;
                case "dmesg":
                    dataDummy.put(type, "");
                    break;
                case "kmsg":
                    dataDummy.put(type, "");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            EveriskLog.e(e);
        }

        return dataDummy;
    }
}
