/*
 * Periodically, with a period argument of 30, hands the stored device snapshot saved under
 * "K_MSG_DEV" and a freshly read one to CheckMocDev. Any non-empty result it produces is uploaded
 * as "moc_dev".
 */
package com.misarel.everisk.checkers.mocDev;

import android.content.Context;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.checkers.mocDev.impl.CheckMocDev;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ShareUtil;
import com.misarel.everisk.util.Utils;

import org.json.JSONObject;

/**
 * @Desc:检测模拟器检测类
 */
public class MocDevChecker extends PeriodicChecker {

    public MocDevChecker() {
        super("moc_dev", 30);
    }

    @Override
    public void check() {
        // Locks on the instance so overlapping check() calls do not read and compare the snapshots
        // at the same time.
        synchronized (this) {
            try {
            	
            	EveriskLog.i("moc_dev check start");
            	
                Context context = Agent.getContext();
                // Without an application context, nothing is checked on this call.
                if (context == null) {
                    return;
                }

                // The null default means no earlier snapshot was saved, and that null is passed on
                // to CheckMocDev.
                JSONObject oldDidInfo = ShareUtil.GetJSONObject("K_MSG_DEV", null);
                JSONObject newDidInfo = Utils.getDevInfo();
                JSONObject json = CheckMocDev.getInstance().getMocDevInfo(context, oldDidInfo, newDidInfo);
                // A null or empty result means there is nothing to report, so no upload happens.
                if (json != null && json.length() > 0) {
                    push("upload", "moc_dev", json.toString());
                }
            } 
            catch (Exception e) {
                EveriskLog.e("MocDevChecker check method JSONException "+e.toString());
            }
        }
    }


}
