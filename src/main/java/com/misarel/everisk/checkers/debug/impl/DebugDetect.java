package com.misarel.everisk.checkers.debug.impl;

import android.os.Debug;

import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.IO;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Detects a debugger on the own process: a Java debugger attached over JDWP, a native tracer
 * (TracerPid in /proc/self/status), or a native debug server listening on its known port.
 * The last finding is kept in type, reason and port (0 when no port is involved).
 */
public class DebugDetect {
    private static final DebugDetect instance = new DebugDetect();
    /** IDA's android_server listens on 23946 by default */
    private static final int IDA_SERVER_PORT = 23946;

    public String type = "";
    public String reason = "";
    public int port = 0;

    public static DebugDetect getInstance() {
        return instance;
    }

    private DebugDetect() {
    }

    public synchronized boolean captureDebugFlag() {
        port = 0;
        try {
            if (Debug.isDebuggerConnected()) {
                type = "java_debugger";
                reason = "debugger connected";
                return true;
            }
            String tracerPid = readStatus("TracerPid:");
            if (tracerPid != null && !"0".equals(tracerPid)) {
                type = "tracer";
                reason = "TracerPid: " + tracerPid;
                return true;
            }
            if (isListening("/proc/net/tcp", IDA_SERVER_PORT) || isListening("/proc/net/tcp6", IDA_SERVER_PORT)) {
                type = "ida_server";
                reason = "debug server listening";
                port = IDA_SERVER_PORT;
                return true;
            }
        } catch (Exception e) {
            EveriskLog.e(e);
        }
        return false;
    }

    private static String readStatus(String key) {
        List<String> lines = IO.readLines(new File("/proc/self/status"));
        for (int i = 0; lines != null && i < lines.size(); i++) {
            if (lines.get(i).startsWith(key)) {
                return lines.get(i).substring(key.length()).trim();
            }
        }
        return null;
    }

    /**
     * A socket table line reads "sl local_address rem_address st ...", with the local port in
     * hex after the colon and state 0A for LISTEN.
     */
    private static boolean isListening(String table, int port) {
        String local = String.format(Locale.US, ":%04X", port);
        List<String> lines = IO.readLines(new File(table));
        for (int i = 0; lines != null && i < lines.size(); i++) {
            String[] items = lines.get(i).trim().split("\\s+");
            if (items.length > 3 && items[1].toUpperCase(Locale.US).endsWith(local) && "0A".equals(items[3])) {
                return true;
            }
        }
        return false;
    }
}
