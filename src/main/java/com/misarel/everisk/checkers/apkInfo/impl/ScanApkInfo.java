/*
 * Builds an inventory of installed non-system apps and compares it with a snapshot saved under
 * "K_APP_LIST_PLUS" to produce install and uninstall records. Each app record holds the package
 * and app name, version, APK digest, signing-certificate digest and issuer, and install and update
 * times. A single shared instance loads the snapshot when it is built. scanInsApkInfo calls
 * getAppInfoByPkg for each package, compares the results using checkIsNewInsAppInfo and
 * getUnInstallAppInfo, replaces the snapshot, and sets a flag that summarizes the outcome.
 * getApkInfoMsg then drains the pending records, and afterSend clears the snapshot so the next
 * scan starts from scratch.
 */
package com.misarel.everisk.checkers.apkInfo.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.misarel.everisk.checkers.sensitiveconfig.impl.RiskApp;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.HashUtil;
import com.misarel.everisk.util.ShareUtil;
import com.misarel.everisk.util.Utils;
import com.misarel.everisk.util.reflect.Reflect;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanApkInfo {
    /**
     * Filled as a side effect of getAppInfoByPkg and read by getAppPermsByPkg. Access is guarded
     * by locking this map itself, because the reader is not synchronized on the instance.
     */
    private HashMap<String, List<String>> apkPerms; // requested permissions per package
    /**
     * Maps each package name to {self_md5, pkg_name, app_info}. Null means there is no baseline to
     * compare against. It is static, so it is shared by the whole process and replaced wholesale
     * at the end of a successful scan.
     */
    private static JSONObject appsInfoMgr = null; // cache the installed app info
    /**
     * Created eagerly, so the stored snapshot is read from ShareUtil when the class is
     * initialized.
     */
    private static ScanApkInfo scanApkInfo = new ScanApkInfo();
    /**
     * Install records pile up across scans until getApkInfoMsg swaps in an empty array.
     */
    private JSONArray newInsApkList;
    private JSONArray uninstallList;
    public static int s_sdk_ver = android.os.Build.VERSION.SDK_INT;
    public static final int MAX_COUNT_POLLING_ITEMS = 50;
    /**
     * Null until the first scan. After that it serves as a count check against the API result, as
     * the fallback reply in getApkInfoMsg, and as a second presence check in getUnInstallAppInfo.
     */
    private List<String> installPackagesListByShell;
    /**
     * The flag is ALL when there was no baseline, UPDATE when changes were found against one, SAME
     * when nothing changed, and UNKNOW when the scan could not finish or the counts disagreed.
     */
    private APK_FLAG apk_flag;

    private ScanApkInfo() {
        this.apkPerms = new HashMap<String, List<String>>();
        this.newInsApkList = new JSONArray();
        this.uninstallList = new JSONArray();
        this.installPackagesListByShell = null;
        this.apk_flag = APK_FLAG.UNKNOW;
        ScanApkInfo.appsInfoMgr = ShareUtil.GetJSONObject("K_APP_LIST_PLUS", null);
    }

    public static ScanApkInfo getInstance() {
        return scanApkInfo;
    }

    public void setApkFlag(APK_FLAG apk_flag) {
        this.apk_flag = apk_flag;
    }

    public APK_FLAG getApkFlag() {
        return this.apk_flag;
    }

    public enum APK_FLAG {
        ALL, UPDATE, UNKNOW, SAME
    }

    /**
     * Synchronized so that a scan does not interleave with draining in getApkInfoMsg or clearing
     * in afterSend, which lock the same instance.
     */
    public synchronized void scanInsApkInfo(Context ctx) {
        try {
            if (ScanApkInfo.appsInfoMgr == null) {
                EveriskLog.d("ScanApkInfo cache apk info is null");
                // Setting ALL here matters because the change branch below leaves ALL in place
                // instead of downgrading it to UPDATE.
                setApkFlag(APK_FLAG.ALL);
            } else {
                EveriskLog.d("ScanApkInfo cache apk info length -> [" + ScanApkInfo.appsInfoMgr.length() + "] data = " + ScanApkInfo.appsInfoMgr.toString());
            }
            this.installPackagesListByShell = Utils.getInstallPackageList();
            EveriskLog.d("ScanApkInfo.scanInsApkInfo by shell length = " + this.installPackagesListByShell.size() + " data : " + this.installPackagesListByShell.toString());
            JSONObject scanAppsInfo = new JSONObject();
            PackageManager pm = ctx.getPackageManager();
            if (pm == null) {
                EveriskLog.e("ScanApkInfo.scanInsApkInfo PackageManager pm is null");
                setApkFlag(APK_FLAG.UNKNOW);
                return;
            }
            List<PackageInfo> packageList = pm
                    .getInstalledPackages(PackageManager.GET_SIGNATURES);
            for (PackageInfo packageInfo : packageList) {
                String pkgName = packageInfo.packageName;
                // Skips both preinstalled system apps and system apps that have been updated, so
                // only user-installed packages are inventoried.
                if ((packageInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                    continue;
                }

                // Null means the package info, the permissions or the APK digest could not be
                // read. Such a package is left out of this scan and will later fall into the
                // uninstall re-check if it was in the snapshot.
                JSONObject info = getAppInfoByPkg(pkgName, ctx);
                if (info == null) {
                    continue;
                }

                // self_md5 is copied to the top level so checkIsNewInsAppInfo can compare digests
                // without digging into app_info.
                JSONObject mgrInfo = new JSONObject();
                mgrInfo.put("self_md5", info.getString("md5"));
                mgrInfo.put("pkg_name", info.getString("pkg_name"));
                mgrInfo.put("app_info", info);
                scanAppsInfo.put(pkgName, mgrInfo);
            }

            // Any disagreement aborts before the snapshot is replaced. For example, if the shell
            // lists 42 packages and the API yields 40 records, the flag becomes UNKNOW and
            // getApkInfoMsg will return the shell names instead of records.
            if (this.installPackagesListByShell != null && this.installPackagesListByShell.size() != scanAppsInfo.length()) {
                EveriskLog.d("ScanApkInfo.scanInsApkInfo shellInstall length=" + this.installPackagesListByShell.size() + ",apiInstall length=" + scanAppsInfo.length());
                setApkFlag(APK_FLAG.UNKNOW);
                return;
            }

            Iterator<String> it = scanAppsInfo.keys();
            while (it.hasNext()) {
                try {
                    String pkg = it.next();
                    JSONObject amgrInfo = scanAppsInfo.getJSONObject(pkg);
                    JSONObject newInstall = amgrInfo.getJSONObject("app_info");
                    // This is the same object stored inside scanAppsInfo, so the "install" tag is
                    // also saved into the snapshot.
                    newInstall.put("type", "install");
                    // A package already in the snapshot is reported only when it has changed. A
                    // package missing from the snapshot is always reported as an install.
                    if (ScanApkInfo.appsInfoMgr != null && ScanApkInfo.appsInfoMgr.has(pkg)) {
                        if (checkIsNewInsAppInfo(ScanApkInfo.appsInfoMgr.getJSONObject(pkg), amgrInfo))
                            this.newInsApkList.put(newInstall);
                    } else {
                        this.newInsApkList.put(newInstall);
                    }
                } catch (Exception e) {
                    EveriskLog.e(e);
                }

            }

            // Uninstalls can only be detected against an existing baseline. This call may also add
            // entries back into scanAppsInfo.
            if (ScanApkInfo.appsInfoMgr != null) {
                JSONArray uninstalls = getUnInstallAppInfo(ScanApkInfo.appsInfoMgr, scanAppsInfo);
                for (int i = 0; i < uninstalls.length(); i++) {
                    this.uninstallList.put(uninstalls.get(i));
                }
            }

            // The new snapshot includes cached entries that getUnInstallAppInfo found still
            // installed, so they are not reported as uninstalled again on the next scan.
            ScanApkInfo.appsInfoMgr = scanAppsInfo;
            // The count includes records left over from earlier scans that have not been drained
            // yet. For example, 2 installs plus 1 uninstall gives 3, which means UPDATE unless the
            // flag is ALL; the snapshot is persisted only in that case.
            int numOfChange = this.newInsApkList.length() + this.uninstallList.length();
            if (numOfChange > 0) {
                if (getApkFlag() != APK_FLAG.ALL) {
                    setApkFlag(APK_FLAG.UPDATE);
                }
                ShareUtil.SetJSONObject("K_APP_LIST_PLUS", ScanApkInfo.appsInfoMgr);
            } else if (numOfChange == 0)
                setApkFlag(APK_FLAG.SAME);
        } catch (JSONException e) {
            EveriskLog.e("ScanApkInfo.scanInsApkInfo JSONException " + e.toString());
        } catch (Exception e) {
            EveriskLog.e("ScanApkInfo.scanInsApkInfo Exception " + e.toString());
        }
    }

    /**
     * Returns either bare package-name strings or install and uninstall record objects, depending
     * on the flag.
     */
    public synchronized JSONArray getApkInfoMsg() {
        JSONArray sendApkInfoMsg = null;
        try {
            sendApkInfoMsg = new JSONArray();
            // On UNKNOW the pending records are left in place for a later call, and only the shell
            // package names are returned.
            if (getApkFlag() == APK_FLAG.UNKNOW && this.installPackagesListByShell != null) {
                for (String pkgName : this.installPackagesListByShell) {
                    sendApkInfoMsg.put(pkgName);
                }
                return sendApkInfoMsg;
            }
            if (this.newInsApkList.length() > 0) {
                for (int i = 0; i < this.newInsApkList.length(); i++) {
                    sendApkInfoMsg.put(this.newInsApkList.get(i));
                }
                // Swapping in a fresh array drains the queue, so each record is handed out once.
                this.newInsApkList = new JSONArray();
            }
            if (this.uninstallList.length() > 0) {
                for (int i = 0; i < this.uninstallList.length(); i++) {
                    sendApkInfoMsg.put(this.uninstallList.get(i));
                }
                this.uninstallList = new JSONArray();
            }
        } catch (JSONException jError) {
            EveriskLog.e("ScanApkInfo.getApkInfoMsg JSONException " + jError.toString());
        } catch (Exception e) {
            EveriskLog.e("ScanApkInfo.getApkInfoMsg Exception " + e.toString());
        }
        return sendApkInfoMsg;
    }

    /**
     * Returns true when the version name differs, when the top-level digest differs, or when the
     * old entry has info_has_send set to anything but 1, checked in that order. For example,
     * ver_name "1.2" against "1.3" returns true before the digests are compared. Any JSON error
     * yields false, so the app is not reported.
     */
    private static boolean checkIsNewInsAppInfo(JSONObject oldInfo, JSONObject appInfo) {
        try {
            if (appInfo.has("app_info") && oldInfo.has("app_info")) {
                JSONObject oldAppInfo = oldInfo.getJSONObject("app_info");
                JSONObject scanAppInfo = appInfo.getJSONObject("app_info");

                if (oldAppInfo != null && scanAppInfo != null && oldAppInfo.has("ver_name") && scanAppInfo.has("ver_name")) {
                    String old_ver_name = oldAppInfo.getString("ver_name");
                    String scan_ver_name = scanAppInfo.getString("ver_name");
                    if (!old_ver_name.equals(scan_ver_name)) {
                        return true;
                    }
                }
            }
            // If self_md5 is missing from either side, getString throws and the method falls
            // through to false.
            String md5 = appInfo.getString("self_md5");
            if (!md5.equals(oldInfo.getString("self_md5")))
                return true;
            if (oldInfo.has("info_has_send") && oldInfo.getInt("info_has_send") != 1)
                return true;
        } catch (JSONException jError) {
            EveriskLog.e("ScanApkInfo.checkIsNewInsAppInfo JSONException " + jError.toString());
        } catch (Exception e) {
            EveriskLog.e("ScanApkInfo.checkIsNewInsAppInfo Exception " + e.toString());
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static JSONArray getUnInstallAppInfo(JSONObject cacheInfo, JSONObject newScanInfo) {
        JSONArray uninstallApkInfo = new JSONArray();
        Set<String> cachePkg = new HashSet<String>();
        Set<String> newScanPkg = new HashSet<String>();
        try {
            Iterator<String> cIt = cacheInfo.keys();
            while (cIt.hasNext()) {
                String pkgName = cIt.next();
                EveriskLog.d("ScanApkInfo.getUnInstallAppInfo cache packageName = " + pkgName);
                cachePkg.add(pkgName);
            }

            Iterator<String> nIt = newScanInfo.keys();
            while (nIt.hasNext()) {
                String pkgName = nIt.next();
                newScanPkg.add(pkgName);
            }

            EveriskLog.d("ScanApkInfo.getUnInstallAppInfo cacheInfo length = " + cacheInfo.length() + " newScanInfo length = " + newScanInfo.length());
            // After this call cachePkg holds only the packages that the API scan did not return.
            cachePkg.removeAll(newScanPkg);
            if (!cachePkg.isEmpty()) {
                for (String pkg : cachePkg) {
                    JSONObject uninstall = cacheInfo.getJSONObject(pkg).getJSONObject("app_info");
                    // Entries without pkg_name are skipped and produce no uninstall record.
                    if (uninstall == null || !uninstall.has("pkg_name")) {
                        EveriskLog.d("!uninstall.has(\"pkg_name\")");
                        continue;
                    }

                    String pkgName = uninstall.getString("pkg_name");
                    // A package the API scan missed, for example because its digest could not be
                    // read, is kept rather than reported as removed.
                    if (RiskApp.isPkgInstalled(pkgName)) {
                        EveriskLog.d(pkgName + " could be found by RiskApp.isPkgInstalleds()");
                        newScanInfo.put(pkgName, cacheInfo.getJSONObject(pkg));
                        continue;
                    } else
                        EveriskLog.d(pkgName + " could not be found by RiskApp.isPkgInstalleds()");

                    // Reads the shell list from the shared instance. scanInsApkInfo fills that
                    // list before it calls this method.
                    if (ScanApkInfo.getInstance().installPackagesListByShell.contains(pkgName)) {
                        EveriskLog.d(pkgName + " could be found by \"pm list package\"");
                        newScanInfo.put(pkgName, cacheInfo.getJSONObject(pkg));
                        continue;
                    } else
                        EveriskLog.d(pkgName + " could not be found by \"pm list package\"");

                    // Overwrites the "install" tag that was saved with the snapshot entry.
                    uninstall.put("type", "uninstall");
                    uninstallApkInfo.put(uninstall);
                }
            }
            EveriskLog.d("ScanApkInfo.getUninstallAppInfo uninstall apk Info = " + uninstallApkInfo.toString());
        } catch (JSONException jError) {
            EveriskLog.e("ScanApkInfo.getUnInstallAppInfo JSONException " + jError.toString());
        } catch (Exception e) {
            EveriskLog.e("ScanApkInfo.getUnInstallAppInfo Exception " + e.toString());
        }
        return uninstallApkInfo;
    }

    /**
     * Returns null if any lookup fails, if the APK digest is empty, or on any exception. The
     * permission list is still cached even when a later step returns null.
     */
    public JSONObject getAppInfoByPkg(String pkgName, Context context) {
        synchronized (this) {
            JSONObject info = new JSONObject();

            try {
                PackageInfo pkgInfo = null;
                // On API 28 and above the flag is read by reflection. If that fails or the lookup
                // returns nothing, the code falls back to GET_SIGNATURES.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        int flag = (Integer) Reflect.on(PackageManager.class).field("GET_SIGNING_CERTIFICATES").get();
                        pkgInfo = getPackInfo(context, pkgName, flag);
                    } catch (Exception e) {

                    }
                }
                if (pkgInfo == null) {
                    pkgInfo = getPackInfo(context, pkgName, PackageManager.GET_SIGNATURES);
                }
                if (pkgInfo == null) {
                    EveriskLog.d("ScanApkInfo.getAppInfoByPkg not found pkg info : "
                            + pkgName);
                    return null;
                }

                // Permissions come from a separate lookup because the first lookup requested only
                // signing data.
                PackageInfo pkgInfoPer = getPackInfo(context, pkgName,
                        PackageManager.GET_PERMISSIONS);
                if (pkgInfoPer == null) {
                    EveriskLog.d("ScanApkInfo.getAppInfoByPkg not found pkg permissions info : "
                            + pkgName);
                    return null;
                } else {
                    if (pkgInfoPer.requestedPermissions == null) {
                        EveriskLog
                                .d("ScanApkInfo.getAppInfoByPkg get perm null, "
                                        + pkgName);
                    }
                }

                // If requestedPermissions is null, Arrays.asList throws, so the empty list stays
                // and is what gets cached.
                List<String> permList = new ArrayList<String>();
                try {
                    permList = Arrays.asList(pkgInfoPer.
                            requestedPermissions);
                } catch (Exception e) {
                }
                // This uses the same lock as getAppPermsByPkg, so readers never see the map in the
                // middle of an update.
                synchronized (apkPerms) {
                    apkPerms.put(pkgName, permList);
                }

                ApplicationInfo appInfo = pkgInfo.applicationInfo;
                String certMd5 = "";
                String certIsue = "";

                Signature[] sigs = null;
                // On API 28 and above the signers come from signingInfo.getApkContentsSigners via
                // reflection. The legacy signatures array is used when that yields nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        Object signingInfo = Reflect.on(pkgInfo).field("signingInfo").get();
                        sigs = (Signature[]) Reflect.on(signingInfo).call("getApkContentsSigners").get();
                    } catch (Exception e) {
                    }
                }
                if (sigs == null) {
                    sigs = pkgInfo.signatures;
                }
                // Only the first signer's certificate is parsed. If the array is empty or parsing
                // fails, both certificate fields stay as empty strings.
                if (sigs != null) {
                    try {
                        CertificateFactory certFactory = CertificateFactory
                                .getInstance("X.509");
                        X509Certificate cert = (X509Certificate) certFactory
                                .generateCertificate(new ByteArrayInputStream(sigs[0]
                                        .toByteArray()));

                        certMd5 = HashUtil.getMD5(cert.getEncoded());
                        certIsue = cert.getIssuerX500Principal().toString();
                    } catch (Exception e) {
                        EveriskLog.e("ScanApkInfo.getAppInfoByPkg X509Certificate err");
                    }
                }

                // An empty digest means the APK file could not be hashed, and the whole package is
                // dropped from the scan.
                String apkMd5 = HashUtil.getMfMd5(appInfo.sourceDir);
                if (0 == apkMd5.length()) {
                    return null;
                }

                String appName = Utils.getApkName(context, pkgName);
                info.put("pkg_name", pkgName);
                info.put("app_name", appName);
                // ver_name is always written, even as "", so checkIsNewInsAppInfo can compare
                // versions for every record.
                if (pkgInfo.versionName != null)
                    info.put("ver_name", pkgInfo.versionName);
                else
                    info.put("ver_name", "");
                info.put("ver_code", pkgInfo.versionCode);
                info.put("md5", apkMd5);
                info.put("cert_issure", certIsue);
                info.put("cert_md5", certMd5);

                // firstInstallTime and lastUpdateTime exist from API 9. Below that, the APK file's
                // modification time is used for both values.
                if (s_sdk_ver >= Build.VERSION_CODES.GINGERBREAD) {
                    info.put("install_time", pkgInfo.firstInstallTime);
                    info.put("update_time", pkgInfo.lastUpdateTime);
                } else {
                    File file = new File(appInfo.sourceDir);
                    long update_time = file.lastModified();
                    info.put("install_time", update_time);
                    info.put("update_time", update_time);
                }
            } catch (Exception e) {
                EveriskLog.e("ScanApkInfo.getAppInfoByPkg Exception "
                        + e.toString());
                // Any failure discards the partly built record rather than returning incomplete
                // data.
                info = null;
            }
            return info;
        }
    }


    /**
     * Returns null on any lookup failure, including an unknown package, so callers only need a
     * null check.
     */
    private static PackageInfo getPackInfo(Context ctx, String pkgName, int flag) {
        PackageInfo info = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            info = pm.getPackageInfo(pkgName, flag);
        } catch (PackageManager.NameNotFoundException nameError) {
            EveriskLog.e("ScanApkInfo.getPackInfo NameNotFoundException " + nameError.toString());
        } catch (RuntimeException runtimeError) {
            EveriskLog.e("ScanApkInfo.getPackInfo RuntimeException " + runtimeError.toString());
        } catch (Exception e) {
            EveriskLog.e("ScanApkInfo.getPackInfo Exception " + e.toString());
        }
        return info;
    }

    /**
     * Returns the cached requested permissions of the given package, or null.
     */
    public List<String> getAppPermsByPkg(String pkg) {
        try {
            // A package is present only after getAppInfoByPkg has processed it, and its list may
            // be empty.
            synchronized (apkPerms) {
                if (apkPerms.containsKey(pkg)) {
                    return apkPerms.get(pkg);
                }
            }
        } catch (Exception e) {
            EveriskLog.e("ScanApkInfo.getAppPermsByPkg Exception " + e.toString());
        }
        return null;
    }

    // after post result of sending apk info
    public synchronized void afterSend(String result) {
        // The result is not inspected. Dropping both the stored and the in-memory snapshot makes
        // the next scan set ALL and report every user app as an install.
        ShareUtil.clearShared("K_APP_LIST_PLUS");
        ScanApkInfo.appsInfoMgr = null;
    }

}
