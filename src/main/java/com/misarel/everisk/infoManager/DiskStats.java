package com.misarel.everisk.infoManager;

import com.misarel.everisk.util.IO;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class DiskStats {
    private static final DiskStats ourInstance = new DiskStats();

    public static DiskStats getInstance() {
        return ourInstance;
    }

    private DiskStats() {
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("diskstats", getDiskStats());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Joins the non-blank, non-# lines of /proc/mounts with "|", each trimmed, e.g. "rootfs /
     * rootfs ro 0 0|tmpfs /dev tmpfs rw 0 0". Returns "" when the read gives null or no lines
     * remain.
     */
    public String getDiskStats() {
        String data = "";
        List<String> contents = IO.readLines(new File("/proc/mounts"));
        if (contents != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String line : contents) {
                if (line.trim().equals("")) {
                    continue;
                }
                if (line.startsWith("#")) {
                    continue;
                }
                stringBuilder.append("|" + line.trim());
            }
            data = stringBuilder.toString();
            if (!data.isEmpty()) {
                // Drops the "|" put before the first entry.
                data = data.substring(1);
            }
        }
        return data;
    }
}
