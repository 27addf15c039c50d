package com.misarel.everisk.config;

import android.text.TextUtils;

import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.IO;
import com.misarel.everisk.util.ReflectManager;

import java.io.File;

import org.json.JSONObject;

/**
 * Offline rules, read once from the JSON file at the loader's offline configuration path:
 * {"checker": {checker name: {"filter_condition": [...], "filter_value": [...], "dex": [...]}},
 *  "plot": {offline protocol type: {"instruction": {"source", "message", "title", "action"}}}}
 */
public class OfflineCheckerConf {
    private static final String CHECKER = "checker";
    private static final String PLOT = "plot";

    private static OfflineCheckerConf offlineCheckerConf = null;
    private JSONObject conf;

    private OfflineCheckerConf() {
        conf = new JSONObject();
        try {
            String path = ReflectManager.getOfflineConfLoadPath();
            if (!TextUtils.isEmpty(path)) {
                String content = IO.readContentAsString(new File(path));
                if (!TextUtils.isEmpty(content)) {
                    conf = new JSONObject(content);
                }
            }
        } catch (Exception e) {
            EveriskLog.e("read offline configuration failed " + e);
        }
        EveriskLog.d("offline configuration: " + conf);
    }

    public static synchronized OfflineCheckerConf getInstance() {
        if (offlineCheckerConf == null) {
            offlineCheckerConf = new OfflineCheckerConf();
        }
        return offlineCheckerConf;
    }

    /**
     * Filter rules of a checker, null when it has none.
     */
    public JSONObject getOfflineCheckerConf(String checkerName) {
        return getSectionItem(CHECKER, checkerName);
    }

    /**
     * Plot action of an offline protocol type, null when it has none.
     */
    public JSONObject getOfflineCheckerPlotConf(String protolType) {
        return getSectionItem(PLOT, protolType);
    }

    private JSONObject getSectionItem(String section, String name) {
        JSONObject items = conf.optJSONObject(section);
        return (items == null || name == null) ? null : items.optJSONObject(name);
    }
}
