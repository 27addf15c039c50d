package com.misarel.everisk.checkers.start.impl;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.misarel.everisk.Agent;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ShareUtil;

import org.json.JSONObject;

/**
 * Builds the start event: which start of the app this is, when, and in which process.
 */
public class MakeStartMsg {

    private static MakeStartMsg makeStartMsg = new MakeStartMsg();

    private MakeStartMsg() {
    }

    public static MakeStartMsg getInstance() {
        return makeStartMsg;
    }

    /**
     * start_id counts the starts seen on this device, kept under K_START_ID. Returns an empty
     * object when the event cannot be built.
     */
    public JSONObject getStartMsg() {
        JSONObject startMsg = new JSONObject();
        try {
            Context context = Agent.getContext();
            long startId = ShareUtil.GetLong(ShareUtil.K_START_ID, 0L) + 1;
            ShareUtil.SetLong(ShareUtil.K_START_ID, startId);
            int pid = android.os.Process.myPid();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            startMsg.put("start_id", startId);
            startMsg.put("start_time", System.currentTimeMillis());
            startMsg.put("pid", pid);
            startMsg.put("process_name", Agent.getProcessName(context, pid));
            startMsg.put("package_name", context.getPackageName());
            startMsg.put("app_version", info.versionName);
        } catch (Exception e) {
            EveriskLog.e(e);
            return new JSONObject();
        }
        return startMsg;
    }
}
