/*
 * Reports free and total bytes for the system, data, download-cache and, when mounted, external
 * storage partitions as one space-separated string, through a stateless singleton. getDiskStorage
 * calls getStorageUsage once per partition, and getStorageUsage turns StatFs block counts into
 * byte figures.
 */
package com.misarel.everisk.infoManager;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class Storage {
    private static final Storage ourInstance = new Storage();

    public static Storage getInstance() {
        return ourInstance;
    }

    private Storage() {

    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public String getDiskStorage() {
        String system = getStorageUsage(Environment.getRootDirectory());
        String data = getStorageUsage(Environment.getDataDirectory());
        String cache = getStorageUsage(Environment.getDownloadCacheDirectory());
        // "-1" fills the fourth field when external storage is not mounted, so the result always
        // has four space-separated fields.
        String sdcard = "-1";

        if (isExternalStorageAvailable()) {
            sdcard = getStorageUsage(Environment.getExternalStorageDirectory());
        }
        StringBuffer sb = new StringBuffer();
        sb.append(system)
                .append(" ").append(data)
                .append(" ").append(cache)
                .append(" ").append(sdcard);

        return sb.toString();
    }

    private static String getStorageUsage(File root) {
        StatFs stat = new StatFs(root.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long totalBlocks = stat.getBlockCount();
        // Each field reads "available/total" in bytes, computed in long; for example, 4096-byte
        // blocks with 1000 available out of 2000 give "4096000/8192000".
        return availableBlocks * blockSize + "/" + totalBlocks * blockSize;
    }
}
