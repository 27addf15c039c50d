/*
 * Collects environment risk signals (root state, system configuration, risk apps, running risk
 * processes and risk frameworks) into one JSON object, and reports only what is new since the
 * first collection. processData gathers the signals and hands the object to compareWithFirst.
 * compareWithFirst diffs it against the static baseline bufferMem and merges the new entries into
 * that baseline; compareArray finds the new entries of one list. Both public methods lock on the
 * class, so only one caller at a time reads and updates the baseline. The first call's object
 * becomes the baseline and is returned whole.
 */
package com.misarel.everisk.checkers.sensitiveconfig.impl;

import android.os.Build;

import com.misarel.everisk.Agent;
import com.misarel.everisk.infoManagerPlus.InfoBinder;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SensitiveEnvironmentData {

    private static final String ROOT = "root";
    private static final String RISK_APP = "risk_app";
    private static final String RISK_PROCESS = "risk_process";
    private static final String SYS_CONF = "sys_conf";
    private static final String RISK_TYPE = "env_check";

    // 风险框架检测
    private static final String RISK_FRAME = "risk_frame";

    /**
     * Baseline of everything reported so far. It is null until the first compareWithFirst call and
     * only grows afterwards, so each signal is reported once.
     */
    private static JSONObject bufferMem = null;

    /**
     * Returns the delta from compareWithFirst, or null when nothing is new or any step throws.
     */
    public static synchronized JSONObject processData() {
        JSONObject jNamespace = null;
        JSONArray runningapp = null;
        JSONArray riskapp = null;
        try {
            // Installed risk apps are gathered only in offline mode, and running risk processes
            // only in offline mode below Android N; otherwise those keys never appear.
            if (Utils.isOffLine()) {
                riskapp = RiskApp.processData();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    runningapp = RiskProcess.processData();
                }
            }
            // 风险框架检测
            JSONArray riskframe = RiskFrame.processData();
            JSONObject jData = new JSONObject();
            // root and sys_conf are always put, so the object is never empty before the diff.
            boolean isRoot = InfoBinder.getIntance().iReuseableInfoTarget().isRoot(Agent.getContext());
            jData.put(ROOT, isRoot);
            jData.put(SYS_CONF, SysConf.processData());
            if (riskapp != null && riskapp.length() != 0) {
                jData.put(RISK_APP, riskapp);
            }
            if (runningapp != null && runningapp.length() != 0) {
                jData.put(RISK_PROCESS, runningapp);
            }
            // 风险框架检测
            if (riskframe.length() != 0) {
                jData.put(RISK_FRAME, riskframe);
            }
            // On the first call this returns jData itself, which is also the object kept as the
            // baseline.
            jNamespace = compareWithFirst(jData);
            if (jNamespace != null && jNamespace.length() != 0) {
                return jNamespace;
            }
        } catch (Exception e) {
            EveriskLog.e("processData->Error", e);
        }
        return null;
    }

    /**
     * Turns a fresh snapshot into the part not yet seen and merges that part into bufferMem. The
     * result is the argument object itself, edited in place.
     */
    public static synchronized JSONObject compareWithFirst(JSONObject object) {
        JSONObject result = object;
        // The first snapshot is stored as is, not copied, and is returned unchanged.
        if (bufferMem == null) {
            bufferMem = object;
        } else {
            try {
                // root is reported only when it turns true. If the baseline root is true, root is
                // always dropped. If the baseline root is false, a new true is kept and recorded,
                // and a new false is dropped.
                if (result.has(ROOT)) {
                    boolean oldIsRoot = false;
                    if (bufferMem.has(ROOT)) {
                        oldIsRoot = bufferMem.getBoolean(ROOT);
                    }
                    if (result.has(ROOT) && result.getBoolean(ROOT)) {
                        bufferMem.put(ROOT, true);
                    } else if (result.has(ROOT)) {
                        result.remove(ROOT);
                    }
                    if (oldIsRoot) {
                        result.remove(ROOT);
                    }
                }
                // For each list key, the baseline gains the new entries and the result keeps only
                // them; the key is dropped when none are new. For example, baseline risk_app
                // ["a","b"] and current ["b","c"] give result ["c"] and baseline ["a","b","c"]. A
                // key absent from the baseline is stored whole and reported whole.
                if (result.has(RISK_PROCESS)) {
                    if (bufferMem.has(RISK_PROCESS)) {
                        JSONArray newItems = compareArray(result.getJSONArray(RISK_PROCESS), bufferMem.getJSONArray(RISK_PROCESS));
                        if (newItems != null) {
                            for (int i = 0; i < newItems.length(); i++) {
                                bufferMem.getJSONArray(RISK_PROCESS).put(newItems.get(i));
                            }
                            result.put(RISK_PROCESS, newItems);
                        } else {
                            result.remove(RISK_PROCESS);
                        }
                    } else {
                        bufferMem.put(RISK_PROCESS, result.get(RISK_PROCESS));
                    }
                }
                if (result.has(RISK_APP)) {
                    if (bufferMem.has(RISK_APP)) {
                        JSONArray newItems = compareArray(result.getJSONArray(RISK_APP), bufferMem.getJSONArray(RISK_APP));
                        if (newItems != null) {
                            for (int i = 0; i < newItems.length(); i++) {
                                bufferMem.getJSONArray(RISK_APP).put(newItems.get(i));
                            }
                            result.put(RISK_APP, newItems);
                        } else {
                            result.remove(RISK_APP);
                        }
                    } else {
                        bufferMem.put(RISK_APP, result.get(RISK_APP));
                    }
                }
                // 风险框架检测
                if (result.has(RISK_FRAME)) {
                    if (bufferMem.has(RISK_FRAME)) {
                        JSONArray newItems = compareArray(result.getJSONArray(RISK_FRAME), bufferMem.getJSONArray(RISK_FRAME));
                        if (newItems != null) {
                            for (int i = 0; i < newItems.length(); i++) {
                                bufferMem.getJSONArray(RISK_FRAME).put(newItems.get(i));
                            }
                            result.put(RISK_FRAME, newItems);
                        } else {
                            result.remove(RISK_FRAME);
                        }
                    } else {
                        bufferMem.put(RISK_FRAME, result.get(RISK_FRAME));
                    }
                }
                // sys_conf must be a JSON array here; otherwise getJSONArray throws and the whole
                // call returns null.
                if (result.has(SYS_CONF)) {
                    if (bufferMem.has(SYS_CONF)) {
                        JSONArray newItems = compareArray(result.getJSONArray(SYS_CONF), bufferMem.getJSONArray(SYS_CONF));
                        if (newItems != null) {
                            for (int i = 0; i < newItems.length(); i++) {
                                bufferMem.getJSONArray(SYS_CONF).put(newItems.get(i));
                            }
                            result.put(SYS_CONF, newItems);
                        } else {
                            result.remove(SYS_CONF);
                        }
                    } else {
                        bufferMem.put(SYS_CONF, result.get(SYS_CONF));
                    }
                }
                // Once every key has been dropped, null signals that nothing is new.
                if (result.length() <= 0) {
                    result = null;
                }
            } catch (Exception e) {
                // Entries merged into bufferMem earlier in this call stay there even though null
                // is returned.
                return null;
            }
        }
        return result;
    }

    /**
     * Returns entries of current whose string form is in no entry of baseline, in order, or null
     * when none are new or on error.
     */
    private static JSONArray compareArray(JSONArray current, JSONArray baseline) {
        try {
            JSONArray newItems = new JSONArray();
            boolean found = false;
            // Each current entry is compared with every baseline entry, so the cost is the product
            // of the two lengths. Duplicates within current are all kept if the baseline lacks
            // them.
            for (int i = 0; i < current.length(); i++) {
                found = false;
                String item = current.getString(i);
                for (int j = 0; j < baseline.length(); j++) {
                    String itemMem = baseline.getString(j);
                    if (item.equals(itemMem)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Matching uses the string form, but the original value is the one added.
                    newItems.put(current.get(i));
                }
            }
            if (newItems != null && newItems.length() != 0) {
                return newItems;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }


}
