/*
 * Starts crash monitoring, then reads the stored Java crash report and, unless the agent runs in
 * multi-SDK mode, the JNI crash report. Each non-empty report is pushed as an "upload" of type
 * "crash", but only when the network type name is the Wi-Fi or 4G value. On a successful reply,
 * crashCb deletes only the crash file that matches the reply's type.
 */
package com.misarel.everisk.checkers.crash;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.OneTimeChecker;
import com.misarel.everisk.checkers.crash.impl.GetCrashStack;
import com.misarel.everisk.transport.callback.CallbackManager;
import com.misarel.everisk.transport.callback.ICallback;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ReflectManager;

import java.io.File;

import org.json.JSONObject;

public class CrashChecker extends OneTimeChecker {

    /**
     * Network type names compared exactly with the result of ReflectManager.getNetWorkTypeName;
     * any other name blocks uploading.
     */
    private static final String NET_WIFI = "NETWORK_WIFI";
    private static final String NET_4G = "NETWORK_4G";
    private String netType = "";

    public CrashChecker() {
        super("crash");
    }

    @Override
    public void check() {
        CallbackManager.registerCallback(crashCb, checkerName);

        // Monitoring is started before the stored reports are read.
        GetCrashStack.getInstance().monitorCrash();
        JSONObject sendJavaCrash = GetCrashStack.getInstance().getJavaCrashInfo();
        JSONObject sendJniCrash = null;
        if (!Agent.getAgent().isMultiSdkMode()) {
            sendJniCrash = GetCrashStack.getInstance().getJniCrashInfo();
        }
        // Without a context nothing is sent, and the crash files stay on disk.
        if (Agent.getContext() != null) {
            netType = ReflectManager.getNetWorkTypeName(Agent.getContext());
            if (netType.equals(NET_WIFI) || netType.equals(NET_4G)) {
                if (sendJavaCrash != null && sendJavaCrash.length() > 0) {
                    push("upload", "crash", sendJavaCrash.toString());
                }
                if (sendJniCrash != null && sendJniCrash.length() > 0) {
                    push("upload", "crash", sendJniCrash.toString());
                }
            }
        }
    }

    private ICallback crashCb = new ICallback() {
        @Override
        public void onSuccess(CheckerMsg result) {
            try {
                // A success callback removes only the file of the report it answers.
                boolean jni = "jni".equals(new JSONObject(result.message).optString("type"));
                if (!jni && new File(GetCrashStack.getInstance().javaCrash).exists()) {
                    new File(GetCrashStack.getInstance().javaCrash).delete();
                }
                if (jni && new File(GetCrashStack.getInstance().jniCrash).exists()) {
                    new File(GetCrashStack.getInstance().jniCrash).delete();
                }
            } catch (Exception e) {
                // A message that is not JSON lands here, and no file is deleted.
                EveriskLog.w("crash callback exception " + e);
            }
        }

        @Override
        public void onFailure(CheckerMsg result) {
        }
    };
}
