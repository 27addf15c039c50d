package com.misarel.everisk.checkers.sensitiveconfig.impl;

import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Running processes from ps, and the risk apps among them.
 */
public class RiskProcess {

    /**
     * {package, pid} of each risk app (RiskApp's list) that has a running process; empty when
     * there is none.
     */
    public static JSONArray processData() {
        JSONArray jData = new JSONArray();
        try {
            Map<String, String> running = getRunningProcessesSet(false);
            for (String pkg : RiskApp.RISK_PACKAGES) {
                if (running.containsKey(pkg)) {
                    JSONObject jItem = new JSONObject();
                    jItem.put("package", pkg);
                    jItem.put("pid", running.get(pkg));
                    jData.put(jItem);
                }
            }
        } catch (Exception e) {
            EveriskLog.e("processData->Error", e);
        }
        return jData;
    }

    /**
     * Process name to pid, from ps lines "USER PID ... NAME". Without allProcesses only app
     * processes (user u0_a..., app_...) are kept, keyed by their package name (the name without
     * its ":process" suffix).
     */
    public static Map<String, String> getRunningProcessesSet(boolean allProcesses) {
        Map<String, String> processes = new HashMap<String, String>();
        for (String line : Utils.getAllPsInfo().split("\n")) {
            String[] items = line.trim().split("\\s+");
            if (items.length < 3 || !items[1].matches("\\d+")) {
                continue;
            }
            String name = items[items.length - 1];
            if (allProcesses) {
                processes.put(name, items[1]);
            } else if (items[0].matches("u\\d+_a\\d+|app_\\d+")) {
                int colon = name.indexOf(':');
                processes.put(colon > 0 ? name.substring(0, colon) : name, items[1]);
            }
        }
        return processes;
    }
}
