package com.misarel.everisk.checkers.crash.impl;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import com.misarel.everisk.Agent;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.IO;
import com.misarel.everisk.util.ShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps crash reports in files so that they survive the crash and are uploaded on a later run:
 * an uncaught Java exception is written by the default handler, and a native crash of an
 * earlier run is taken from the system's record of process exits (Android 11 and later).
 */
public class GetCrashStack {
    private static final String K_JNI_CRASH_TIME = "K_JNI_CRASH_TIME";
    private static GetCrashStack instance = null;
    private boolean monitoring = false;

    public String javaCrash = "";
    public String jniCrash = "";

    public static synchronized GetCrashStack getInstance() {
        if (instance == null) {
            instance = new GetCrashStack();
        }
        return instance;
    }

    private GetCrashStack() {
        try {
            File dir = Agent.getContext().getFilesDir();
            javaCrash = new File(dir, "everisk_java_crash").getAbsolutePath();
            jniCrash = new File(dir, "everisk_jni_crash").getAbsolutePath();
        } catch (Exception e) {
            EveriskLog.e(e);
        }
    }

    /**
     * Installs the crash handler once, ahead of the one already set, and records a native crash
     * of the last run that has not been recorded yet.
     */
    public synchronized void monitorCrash() {
        if (!monitoring) {
            monitoring = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    try {
                        StringWriter stack = new StringWriter();
                        e.printStackTrace(new PrintWriter(stack));
                        JSONObject crash = new JSONObject();
                        crash.put("type", "java");
                        crash.put("time", System.currentTimeMillis());
                        crash.put("thread", t.getName());
                        crash.put("exception", e.toString());
                        crash.put("stack", stack.toString());
                        write(javaCrash, crash);
                    } catch (Exception ex) {
                        EveriskLog.e(ex);
                    }
                    if (previous != null) {
                        previous.uncaughtException(t, e);
                    }
                }
            });
        }
        recordJniCrash();
    }

    private void recordJniCrash() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        try {
            Context context = Agent.getContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ApplicationExitInfo> exits = am.getHistoricalProcessExitReasons(context.getPackageName(), 0, 1);
            if (exits == null || exits.isEmpty()) {
                return;
            }
            ApplicationExitInfo exit = exits.get(0);
            if (exit.getReason() != ApplicationExitInfo.REASON_CRASH_NATIVE
                    || exit.getTimestamp() <= ShareUtil.GetLong(K_JNI_CRASH_TIME, 0)) {
                return;
            }
            JSONObject crash = new JSONObject();
            crash.put("type", "jni");
            crash.put("time", exit.getTimestamp());
            crash.put("process", exit.getProcessName());
            crash.put("pid", exit.getPid());
            crash.put("status", exit.getStatus());
            crash.put("description", exit.getDescription());
            write(jniCrash, crash);
            ShareUtil.SetLong(K_JNI_CRASH_TIME, exit.getTimestamp());
        } catch (Exception e) {
            EveriskLog.e(e);
        }
    }

    private static void write(String path, JSONObject crash) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(crash.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public JSONObject getJavaCrashInfo() {
        return read(javaCrash);
    }

    public JSONObject getJniCrashInfo() {
        return read(jniCrash);
    }

    private static JSONObject read(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return new JSONObject(IO.readContentAsString(file));
            }
        } catch (Exception e) {
            EveriskLog.e(e);
        }
        return null;
    }
}
