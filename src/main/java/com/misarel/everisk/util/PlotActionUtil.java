/*
 * Turns instruction JSON into user-facing dialogs. handleCustomAction shows a dialog only when the
 * instruction's source differs from the last one it was given and both message and action are
 * non-empty, and it returns the source to remember for the next call. handleOfflineSdkCustomAction
 * passes the configured action for an offline check type to it once per type, using the static
 * history set. showDialog initialises the MyAction singleton with the agent context before each
 * display.
 */
package com.misarel.everisk.util;

import com.misarel.everisk.Agent;
import com.misarel.everisk.activity.MyAction;
import com.misarel.everisk.config.OfflineCheckerConf;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PlotActionUtil {

    /**
     * Entries are only added, never removed, so each check type is handled once for the life of
     * the class.
     */
    private static Set<String> offlineSdkActionHistroy = new HashSet<>();

    /**
     * Never reassigned in this class, so offline actions always compare against "" and any
     * non-empty configured source counts as new.
     */
    private static String lastOfflineEventSource = "";

    /**
     * 按离线检测类型处理配置的动作，每种类型只处理一次
     * @param checkerProtolType 离线检测类型
     */
    public static void handleOfflineSdkCustomAction(String checkerProtolType) {
        try {
            JSONObject sdkActionConf = OfflineCheckerConf.getInstance().getOfflineCheckerPlotConf(checkerProtolType);
            // A missing or empty configuration leaves the type unrecorded, so a later call checks
            // it again.
            if (sdkActionConf != null && sdkActionConf.length() > 0) {
                if (!offlineSdkActionHistroy.contains(checkerProtolType)) {
                    // showdialog
                    PlotActionUtil.handleCustomAction(sdkActionConf, lastOfflineEventSource);
                    // The type is recorded even when no dialog appeared, for example when the
                    // action was empty.
                    offlineSdkActionHistroy.add(checkerProtolType);
                }
            }
        } catch (Exception e) {
            EveriskLog.e(e);
        }
    }

    /**
     * Init runs before every ShowDlg, so the context is set even on the first call.
     */
    public static void showDialog(String title, String strMessage, String action) {
        // showdialog
        MyAction.getInstance().Init(Agent.getContext());
        MyAction.getInstance().ShowDlg(title, strMessage, action);
    }

    /**
     * 处理下发指令
     * @param jsonResult 获取到的数据
     * @param lastEventSource 上次事件的来源
     * @return lastEventSource 事件的来源
     */
    public static String handleCustomAction(JSONObject jsonResult, String lastEventSource) {
        EveriskLog.i("handleCustomAction result : " + jsonResult.toString());
        try {
            boolean alterMessage = false;
            if (jsonResult.has("instruction")) {
                JSONObject instruction = jsonResult.getJSONObject("instruction");

                // Example: last source "A" and new source "B" set the flag and return "B"; a new
                // source of "A" shows nothing and returns "A"; with no source key, nothing is
                // shown.
                if (instruction.has("source")) {
                    String strNewSource = instruction.getString("source");
                    // lastEventSource must not be null; a null here throws, the exception is
                    // caught below, and null is returned.
                    if (!lastEventSource.equals(strNewSource)) {
                        alterMessage = true;
                        lastEventSource = strNewSource;
                    }
                }
                if (alterMessage) {
                    // Emptiness is checked before trimming, so a whitespace-only message passes
                    // and is shown as an empty string.
                    if (instruction.has("message") && instruction.getString("message").length() > 0) {
                        String strMessage = instruction.getString("message").trim();
                        String strTitle, strAction;
                        if (instruction.has("title")) {
                            strTitle = instruction.getString("title");
                        } else {
                            strTitle = "warning";
                        }
                        // Without a non-empty action no dialog is shown, but the new source is
                        // still returned.
                        if (instruction.has("action") && instruction.getString("action").length() > 0) {
                            strAction = instruction.getString("action").trim();
                            showDialog(strTitle, strMessage, strAction);
                        } else {
                            EveriskLog.i("keepaliveshowDialognull:");
                        }
                    }
                }
            }
        } catch (Exception e) {
            EveriskLog.d(e.getMessage());
            e.printStackTrace();
            EveriskLog.d(e.getStackTrace());
        }
        // The returned source changes even when no dialog was shown, so callers that store it will
        // not act again on the same source.
        return lastEventSource;
    }
}
