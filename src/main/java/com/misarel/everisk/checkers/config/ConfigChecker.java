/*
 * Loads a JSON configuration once, when the class is initialised, either from shared storage or
 * from an asset passed through ReflectManager.decrypt, and splits it into "checker",
 * "infrastructure" and "other" sections held in static volatile fields. check() decides from the
 * stored sync time and update_slice_time whether to push a "download" request. configCb merges
 * each reply's "configuration" object into defaultConfig, persists it, re-reads the three sections
 * and stores the sync time. The first successful reply wakes threads blocked in
 * waitServerFirstResp for up to 20 seconds. The static getters read the current sections under the
 * class lock.
 */
package com.misarel.everisk.checkers.config;

import android.text.TextUtils;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckPeriodManager;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.transport.callback.CallbackManager;
import com.misarel.everisk.transport.callback.ICallback;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ReflectManager;
import com.misarel.everisk.util.ShareUtil;
import com.misarel.everisk.util.Utils;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigChecker extends PeriodicChecker {

    // 默认配置文件名, defaultv0 开头, 接 multi sdk id
    private static final String CONFIG_FILE_NAME = "defaultv0" + Agent.getAgent().getMultiSdkID();

    /**
     * Shared-storage keys for the persisted full configuration and the last sync time in
     * milliseconds; a sync time of 0 means no sync has been recorded.
     */
    private static final String SHARE_CONFIG_KEY = "config_checker_key";
    private static final String SHARE_SYNC_TIME_KEY = "config_sync_time_key";

    /**
     * Top-level keys of the configuration that name its three sections.
     */
    static final String checker = "checker";
    static final String infrastructure = "infrastructure";
    static final String OTHER = "other";
    /**
     * Holds the whole configuration; the three section fields below are read out of it.
     */
    public static volatile JSONObject defaultConfig;
    /**
     * The last "configuration" object received from the server, before it is merged.
     */
    static volatile JSONObject newConfig;
    static volatile JSONObject checkerConfig;
    static volatile JSONObject infraConfig;
    static volatile JSONObject otherConfig;

    public ConfigChecker() {
        // Registers the checker under the name "config" with period value 60 in PeriodicChecker.
        super("config", 60);
    }

    // 标记配置文件是否已经初始化
    private static volatile boolean isConfigInit = false;
    /**
     * configCond is always used with configLock held; it lets waitServerFirstResp sleep until
     * configCb signals the first reply.
     */
    private static Lock configLock = new ReentrantLock ();
    private static Condition configCond = configLock.newCondition();

    /**
     * Runs init() while the class is initialised, so the sections are filled before any static
     * getter runs; it must stay below CONFIG_FILE_NAME, because that value comes from a method
     * call and would still be null if read earlier.
     */
    private static final boolean initFlag = init();

    @Override
    public void start() {
        // start() only logs whether the static load succeeded; the loading itself happens in
        // init().
        EveriskLog.d("config checker start "+ initFlag);
    }

    private static synchronized boolean init() {
        try {

            // The null check makes the load happen at most once, even if init() is reached again.
            if (defaultConfig == null) {

                // 首先从share中读取已有的配置文件, 如果share中没有, 再读取assets下默认的配置文件
                defaultConfig = ShareUtil.GetJSONObject(SHARE_CONFIG_KEY,null);

                if (defaultConfig == null) {

                    EveriskLog.i("defaultConfig not in share");
                    String strConfig = null;
                    try  {
                        // If reading or decrypting throws, strConfig keeps the last value assigned
                        // to it, and null or empty text later becomes an empty configuration.
                        strConfig = Utils.readAssetsFile(Agent.getContext(), CONFIG_FILE_NAME);
                        strConfig = ReflectManager.decrypt(strConfig);
                    }catch (Exception e) {
                        EveriskLog.w(e);
                    }

                    // Malformed text throws JSONException here, so init() returns false.
                    defaultConfig = TextUtils.isEmpty(strConfig) ? new JSONObject() : new JSONObject(strConfig);
                    // A missing section becomes an empty object, while a section that is present
                    // but not an object throws JSONException.
                    checkerConfig =  defaultConfig.has(checker) ? defaultConfig.getJSONObject(checker) : new JSONObject();
                    infraConfig =  defaultConfig.has(infrastructure) ? defaultConfig.getJSONObject(infrastructure) : new JSONObject();
                    otherConfig = defaultConfig.has(OTHER) ? defaultConfig.getJSONObject(ConfigChecker.OTHER) : new JSONObject();

                    EveriskLog.i("defaultConfig: " + defaultConfig.toString());
                    // Persisting the asset copy makes the next launch take the shared-storage
                    // branch.
                    ShareUtil.SetJSONObject(SHARE_CONFIG_KEY, defaultConfig);
                } else {

                    EveriskLog.i("defaultConfig in share: " + defaultConfig.toString());
                    checkerConfig =  defaultConfig.has(checker) ? defaultConfig.getJSONObject(checker) : new JSONObject();
                    infraConfig =  defaultConfig.has(infrastructure) ? defaultConfig.getJSONObject(infrastructure) : new JSONObject();
                    otherConfig = defaultConfig.has(OTHER) ? defaultConfig.getJSONObject(ConfigChecker.OTHER) : new JSONObject();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            EveriskLog.e(e);
            return false;
        }

        return true;
    }

    @Override
    public void flush() {

        EveriskLog.i("config: flush()");
        super.flush();

        // 指定清理之前都清零, 强制从服务器同步最新配置信息
        ShareUtil.SetLong(SHARE_SYNC_TIME_KEY, 0L);
        start();
        check();
    }

    @Override
    public void check() {

        // The callback is registered again on each check, under this checker's name.
        CallbackManager.registerCallback(configCb, checkerName);
        EveriskLog.d("config check start");

        boolean flagSync = false;

        long last_sync_time = ShareUtil.GetLong(SHARE_SYNC_TIME_KEY, 0L);

        // 1. 首次检测,与服务器同步
        // 2. 请求时间片到来,请求服务器端配置
        if (checkerConfig != null && checkerConfig.length() != 0 && last_sync_time != 0) {

            // 获取同步时间片
            try {
                // update_slice_time is in seconds. For example, 3600 allows one download per
                // 3,600,000 ms after the last sync. A missing key throws and syncs, so the
                // server's configuration can bring it back.
                long update_slice_time = checkerConfig.getJSONObject("config").getLong("update_slice_time");
                long cur_time = System.currentTimeMillis();
                if (cur_time - last_sync_time >= update_slice_time * 1000) {
                    flagSync = true;
                    EveriskLog.d("config: update_slice_time reach");
                } else {
                    // The stored configuration counts as current, so waitServerFirstResp returns
                    // at once without waiting for the server.
                    isConfigInit = true;
                    EveriskLog.d("config: update_slice_time not reach");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                flagSync = true;
            }
        } else {
            flagSync = true;
        }


        if (flagSync) {
            try {
                // The request body is {"type":["configuration"]}.
                JSONObject jData = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put("configuration");
                jData.put("type", jsonArray);

                push("download", "download", jData.toString());
            } catch (Exception e) {
                // A failed push is only logged; the sync time is unchanged, so the next check asks
                // again.
                EveriskLog.d(e.getMessage());
            }
        }
    }

    private ICallback configCb = new ICallback() {
        @Override
        public void onSuccess(CheckerMsg result) {
            try {
                // The reply's plain text must be JSON with an object under "configuration";
                // anything else throws and ends in the catch below.
                newConfig = (JSONObject) new JSONObject(result.getResponsePlainText()).get("configuration");
                // Top-level keys replace each other whole, so a server "checker" object replaces
                // the entire local checker section rather than being merged into it.
                mergeJson(defaultConfig, newConfig);
                ShareUtil.SetJSONObject(SHARE_CONFIG_KEY, defaultConfig);

                // getJSONObject throws if a section is missing after the merge, so the sync time
                // below is not stored and the next check downloads again.
                checkerConfig = defaultConfig.getJSONObject(checker);
                infraConfig = defaultConfig.getJSONObject(infrastructure);
                otherConfig = defaultConfig.getJSONObject(OTHER);
                EveriskLog.e("config update");
                long cur_time = System.currentTimeMillis();
                ShareUtil.SetLong(SHARE_SYNC_TIME_KEY, cur_time);

                // Only the first successful reply signals the waiting threads. Later replies just
                // refresh the sections.
                if (!isConfigInit) {

                    // 首次同步配置信息成功, 通知等待的线程
                    isConfigInit = true;
                    notifyServerFirstResp();
                }
            } catch (Exception e) {
                EveriskLog.w("config callback exception " + e);
            }
        }

        @Override
        public void onFailure(CheckerMsg result) {
        }
    };


    /**
     * Copies every key of the stored "<checker>_default" object and then of "<checker>_new" into a
     * fresh object saved under the checker name, so new values win: {a:1,b:2} plus {b:3} gives
     * {a:1,b:3}.
     */
    void mergeShare(String checker) {
        EveriskLog.i("mergeShare");
        JSONObject jo_default, jo_new, jo_merged;

        jo_default = ShareUtil.GetJSONObject(checker + "_default", null);
        jo_new = ShareUtil.GetJSONObject(checker + "_new", null);
        jo_merged = new JSONObject();

        Iterator<String> keys = jo_default.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                jo_merged.put(key, jo_default.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        keys = jo_new.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                jo_merged.put(key, jo_new.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ShareUtil.SetJSONObject(checker, jo_merged);
    }

    void mergeJson(JSONObject dst, JSONObject src) {

        // Runs before dst is changed, so CheckPeriodManager receives the old values next to the
        // new ones.
        CheckPeriodManager.updateCheckerPeriod(dst,src);

        // A shallow copy: each top-level key of src overwrites the same key in dst, and keys only
        // in dst stay.
        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                dst.put(key, src.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the checker section has no entry of this name.
     */
    public static synchronized JSONObject getCheckerConf(String checkerName) {
        JSONObject jo = null;

        if (checkerConfig.has(checkerName)) {
            try {
                jo = (JSONObject) checkerConfig.get(checkerName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jo;
    }

    /**
     * The sections are checked in order checker, infrastructure, other, and a later match replaces
     * an earlier one, so a name found in both checker and other returns the other entry.
     */
    public static synchronized JSONObject getConf(String configName) {
        EveriskLog.d("getConf configName:" + configName);
        JSONObject jo = null;
        try {
            if (checkerConfig.has(configName))
                jo = (JSONObject) checkerConfig.get(configName);
            if (infraConfig.has(configName))
                jo = (JSONObject) infraConfig.get(configName);
            if(otherConfig.has(configName))
                jo = (JSONObject) otherConfig.get(configName);
            return jo;
        } catch (JSONException e) {
            return jo;
        }
    }

    /**
     * Looks only in the infrastructure section and returns null when the item is absent.
     */
    public static synchronized JSONObject getInfraItem(String item) {
        EveriskLog.i( "getInfraItem item:" + item);
        JSONObject jo = null;
        if (infraConfig.has(item)) {
            try {
                jo = (JSONObject) infraConfig.get(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * 同步等待服务器返回, 最多等待20s
     */
    public static boolean waitServerFirstResp() {
        // Returns true if the configuration is already initialised or a signal arrives within 20
        // seconds, and false on timeout or interrupt.
        boolean res = false;

        try {
            configLock.lock();
            // The short-circuit skips waiting when isConfigInit is already true.
            res = isConfigInit || configCond.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            EveriskLog.w("ConfigChecker error while waiting for server response : " + e);
            res = false;
        } finally {
            try {
                configLock.unlock();
            } catch (Exception e) {
                EveriskLog.w("ConfigChecker release lock exception : " + e);
            }
        }

        return res;
    }

    private static void notifyServerFirstResp() {
        try {
            configLock.lock();
            // Wakes every waiting thread.
            configCond.signalAll();
        } catch (Exception e) {
            EveriskLog.w("ConfigChecker exception while signal server response :  " + e);
        } finally {
            try {
                configLock.unlock();
            } catch (Exception e) {
                EveriskLog.w("ConfigChecker release lock exception : " + e);
            }
        }
    }

    /**
     * A non-blocking check of the same flag that waitServerFirstResp tests.
     */
    public static boolean hasInitConfiguration() {
        return isConfigInit;
    }

}
