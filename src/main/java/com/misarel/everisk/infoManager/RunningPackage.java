package com.misarel.everisk.infoManager;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.misarel.everisk.checkers.sensitiveconfig.impl.RiskProcess;
import com.misarel.everisk.util.EveriskLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RunningPackage {


    private static final RunningPackage ourInstance = new RunningPackage();
    /**
     * Records whether the last Android 6.0+ call used usage stats. It is only logged.
     */
    private static boolean usingUsageStat = false;


    public static RunningPackage getInstance() {
        return ourInstance;
    }

    private RunningPackage() {
    }

    /**
     * Keys of the process map built by RiskProcess from ps.
     */
    private static Set<String> collectRunningPackageByPsCmd() {
        return RiskProcess.getRunningProcessesSet(false).keySet();
    }

    /**
     * INTERVAL_DAILY returns whole daily buckets that overlap the last 60,000 ms, so this lists
     * packages with usage recorded that day, not only in the last minute. Returns null, not an
     * empty set, when no stats come back, as happens without usage access.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private static Set<String> collectProcessInfoByUsageStat(UsageStatsManager usageStatsManager) {
        Set<String> packageNames = new HashSet<>();
        long now = System.currentTimeMillis();
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 1000 * 60, now);
        if (stats == null || stats.isEmpty()) {
            EveriskLog.d("stats is not available");
            return null;
        }

        String packageName;
        for (int i = 0; i < stats.size(); i++) {
            packageName = stats.get(i).getPackageName();
            packageNames.add(packageName);
        }
        return packageNames;
    }


    @TargetApi(Build.VERSION_CODES.M)
    public Set<String> getRunningPackage(Context context) {
        Set<String> packages = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // VERSION.CODES.M
                // Android 6.0 and later: read from usagestats
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                usingUsageStat = true;
                if (usageStatsManager != null) {
                    packages = collectProcessInfoByUsageStat(usageStatsManager);
                    // Only API 23 falls back to ps when stats are missing. On 24 and later, null
                    // is returned as is.
                    if (null == packages && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                        // on Android 6.0 fall back to ps when usage stats are unavailable
                        usingUsageStat = false;
                    }
                } else {
                    // usingUsageStat stays true here, so ps is not tried and null is returned.
                    EveriskLog.d("UsageStatsManager is not in service");
                }

                if (!usingUsageStat) {
                    packages = collectRunningPackageByPsCmd();
                }
            } else {
                packages = collectRunningPackageByPsCmd();
            }

            EveriskLog.d("runningapp: usageStat: " + String.valueOf(usingUsageStat));
        } catch (Exception e) {
            EveriskLog.e(e);
        } finally {
            if (packages != null) {
                EveriskLog.dd("running package size=%d", packages.size());
            }
        }
        // May be null; callers must check.
        return packages;
    }

    /**
     * Joins names with "|" in set order, which is unspecified. Returns "" when nothing was found.
     */
    public String getRunningPackageString(Context context) {
        String value = "";
        try {
            Set<String> runningPackage = this.getRunningPackage(context);

            if (null != runningPackage && runningPackage.size() > 0) {
                for (String pname : runningPackage) {
                    value += ("|" + pname);
                }

                if (!value.isEmpty()) {
                    value = value.substring(1);
                }
            }
        }catch (Exception e){
            EveriskLog.d(e);
        }

        return value;
    }
}
