/*
 * processData walks the fixed package list and, for each package PackageManager knows, builds an
 * entry from the helper methods, each of which looks the package up again through getAppInfo.
 * getAppInfo turns lookup failures into null, so an absent package gives false and empty strings
 * rather than an exception. An error while building one entry is logged and only that entry is
 * dropped; the others are still reported.
 */
package com.misarel.everisk.checkers.sensitiveconfig.impl;

import android.content.pm.ApplicationInfo;

import com.misarel.everisk.Agent;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.HashUtil;
import com.misarel.everisk.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Installed risk apps: root managers, hooking frameworks and app patchers.
 */
public class RiskApp {

    /**
     * Package-private so that RiskProcess matches running processes against this same list.
     */
    static final String[] RISK_PACKAGES = {
            "de.robv.android.xposed.installer", "org.meowcat.edxposed.manager", "org.lsposed.manager",
            "com.saurik.substrate", "com.topjohnwu.magisk", "eu.chainfire.supersu",
            "com.noshufou.android.su", "com.koushikdutta.superuser", "com.kingroot.kinguser",
            "com.chelpus.lackypatch", "com.dimonvideo.luckypatcher", "catch_.me_.if_.you_.can_"};

    /**
     * One {name, package, app_md5, path:[...]} entry per installed risk app, the shape RiskFrame
     * reports; empty when there is none.
     */
    public static JSONArray processData() {
        JSONArray jData = new JSONArray();
        for (String pkg : RISK_PACKAGES) {
            try {
                if (isPkgInstalled(pkg)) {
                    JSONObject jItem = new JSONObject();
                    jItem.put("name", AppName(pkg));
                    jItem.put("package", pkg);
                    jItem.put("app_md5", getPackageMd5(pkg));
                    jItem.put("path", new JSONArray().put(AppPath(pkg)));
                    jData.put(jItem);
                }
            } catch (Exception e) {
                EveriskLog.e("processData->Error", e);
            }
        }
        return jData;
    }

    public static boolean isPkgInstalled(String pkg) {
        return getAppInfo(pkg) != null;
    }

    public static String AppName(String pkg) {
        return Utils.getApkName(Agent.getContext(), pkg);
    }

    /** the APK's md5 as apk_info reports it, "" when the package is absent */
    public static String getPackageMd5(String pkg) {
        String path = AppPath(pkg);
        // AppPath also returns "" when sourceDir is null, so such a package gets an empty md5
        // without getMfMd5 being called.
        return path.length() == 0 ? "" : HashUtil.getMfMd5(path);
    }

    public static String AppPath(String pkg) {
        ApplicationInfo info = getAppInfo(pkg);
        return info == null || info.sourceDir == null ? "" : info.sourceDir;
    }

    private static ApplicationInfo getAppInfo(String pkg) {
        try {
            // Flag 0 asks for no extra metadata; an absent package (NameNotFoundException) or a
            // null context ends in the catch and gives null.
            return Agent.getContext().getPackageManager().getApplicationInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
