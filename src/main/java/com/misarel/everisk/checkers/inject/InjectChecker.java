/*
 * Runs periodically under the name "inject". At construction it records the executable .so
 * mappings of its own process and calls InjectDetect.updateApkSo. Each check then asks
 * InjectDetect whether injection is present and uploads the collected details. A callback
 * registered under the checker name handles the reply and, when that reply and the last keepalive
 * both report trouble, runs the locally configured action.
 */
package com.misarel.everisk.checkers.inject;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.checkers.inject.impl.InjectDetect;
import com.misarel.everisk.checkers.keepalive.KeepaliveChecker;
import com.misarel.everisk.transport.callback.CallbackManager;
import com.misarel.everisk.transport.callback.ICallback;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.PlotActionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功能：检测注入
 */
public class InjectChecker extends PeriodicChecker {

    /**
     * Full paths of mapped .so files whose mapping is executable; filled once, in the constructor.
     */
    public HashSet<String> maps_set;
    /**
     * The file-name part of each path in maps_set, e.g. "libc.so".
     */
    public HashSet<String> so_maps_set;
    /**
     * Passed into PlotActionUtil.handleCustomAction and replaced by its return value.
     */
    private String lastEventSource = "";

    public InjectChecker() {
        super("inject", 30);
        update_process_maps();
        InjectDetect.updateApkSo();
    }

    private void update_process_maps() {
        HashSet<String> maps_set = new HashSet<String>();
        HashSet<String> so_maps_set = new HashSet<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File("/proc/" + android.os.Process.myPid() + "/maps")));
            String item = null;
            while ((item = reader.readLine()) != null) {
                // A maps line holds address range, permissions, offset, device, inode and path;
                // lines without a path have fewer than six fields and are skipped.
                String[] elements = item.split("\\s+");
                if (elements.length >= 6) {
                    // The third permission character is 'x' for executable mappings, so "r-xp ...
                    // /system/lib/libc.so" adds "/system/lib/libc.so" here and "libc.so" below.
                    if (elements[5].endsWith(".so") && (elements[1].charAt(2) == 'x')) {
                        maps_set.add(elements[5]);
                        String[] paths = elements[5].split(File.separator);
                        so_maps_set.add(paths[paths.length - 1]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Assigned in finally, so after a read error the fields hold whatever was parsed
            // before it, or empty sets, never null.
            this.maps_set = maps_set;
            this.so_maps_set = so_maps_set;
        }
    }

    private ICallback injectCb = new ICallback() {

        @Override
        public void onSuccess(CheckerMsg result) {
            try {
                JSONObject jsonObject = new JSONObject(result.getResponsePlainText());
                if (jsonObject.has("status")) {
                    long status_code = jsonObject.getLong("status");
                    // The local action runs only when the status is nonzero, KeepaliveChecker last
                    // recorded NETWORK_ERROR, and a config exists for this checker.
                    if (status_code != 0) {
                        KeepaliveChecker.KeepaliveConnectStatus status = KeepaliveChecker.getKeepaliveStatue();
                        if (KeepaliveChecker.KeepaliveConnectStatus.NETWORK_ERROR == status) {
                            jsonObject = ConfigChecker.getCheckerConf(checkerName);
                            if (null != jsonObject) {
                                lastEventSource = PlotActionUtil.handleCustomAction(jsonObject, lastEventSource);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                EveriskLog.w("inject callback exception " + e);
            }
        }

        @Override
        public void onFailure(CheckerMsg result) {

        }
    };

    @Override
    public void check() {
        CallbackManager.registerCallback(injectCb, checkerName);
        EveriskLog.i("inject check->start");
        JSONObject jData = processData();
        if (jData != null) {
            push("upload", "inject", jData.toString());
        }
    }

    public JSONObject processData() {
        try {
            if (!InjectDetect.isInject()) {
                return null;
            }
            JSONObject injectInfo = InjectDetect.getInjectInfo(getName(), maps_set, so_maps_set);
            // The info is returned only if at least one of the four arrays is non-empty; otherwise
            // the method falls through to null, which check treats as nothing to upload.
            if ((injectInfo.has("dlopen") && injectInfo.getJSONArray("dlopen").length() > 0)
                    || (injectInfo.has("hook") && injectInfo.getJSONArray("hook").length() > 0)
                    || (injectInfo.has("attack_frame") && injectInfo.getJSONArray("attack_frame").length() > 0)
                    || (injectInfo.has("binder") && injectInfo.getJSONArray("binder").length() > 0)) {
                return injectInfo;
            }
        } catch (Exception e) {
            EveriskLog.e(getName() + "processData->Error", e);
        }
        return null;
    }
}
