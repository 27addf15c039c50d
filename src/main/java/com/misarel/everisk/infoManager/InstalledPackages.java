package com.misarel.everisk.infoManager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.misarel.everisk.Agent;
import com.misarel.everisk.util.EveriskLog;

import java.util.List;

public class InstalledPackages {

    private static final InstalledPackages installedPackages = new InstalledPackages();

    private InstalledPackages() {
    }
    public static InstalledPackages getInstance() {
        return installedPackages;
    }

    /**
     * Returns installed package names joined with "|", e.g.
     * "com.android.phone|com.android.settings". Returns "" when none are found or the listing
     * throws. On newer Android the list holds only packages visible to this app.
     */
    public String getInstallPackages(){
        String packageNames = null;
        try {
            List<PackageInfo> packageInfos = Agent.getContext().getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
            StringBuilder stringBuilder = new StringBuilder();

            for (PackageInfo packageInfo : packageInfos) {
                // Null or empty names are skipped so no empty segments appear between separators.
                if (packageInfo.packageName == null || packageInfo.packageName.isEmpty()) {
                    continue;
                }
                stringBuilder.append("|" + packageInfo.packageName);
            }
            String joined = stringBuilder.toString();
            packageNames = joined;
            if (joined != null && joined.length() > 0) {
                joined = joined.substring(1);
                packageNames = joined;
            }

        } catch (Exception e) {
            EveriskLog.e("InstalledPackages.toJson Exception " + e.toString());
        }

        if (packageNames == null){
            packageNames = "";
        }
        return packageNames;
    }
}
