package com.misarel.everisk.infoManagerPlus.impl.reuseableinfo.multiOpen;

import android.content.Context;

import com.misarel.everisk.util.EveriskLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Detects the app running as a copy inside a cloning app ("multi-open"). Such an app keeps the
 * copy's data inside its own data directory, so the copy's data directory is not
 * /data/data/<pkg> or /data/user[_de]/<n>/<pkg> but e.g. /data/data/<host>/virtual/.../<pkg>.
 */
public class MultiOpen {
    private static final MultiOpen instance = new MultiOpen();
    // group 1 is the package owning the top-level data directory
    private static final Pattern DATA_DIR = Pattern.compile("^/data/(?:data|user(?:_de)?/\\d+)/([^/]+)(/.*)?$");

    private MultiOpen() {
    }

    public static MultiOpen getInstance() {
        return instance;
    }

    public boolean isMultiOpen(Context context) {
        return multiOpenCheck(context).has("copy_open");
    }

    /**
     * Returns {"copy_open":{"data_dir":..., "host_pkg":...}} when the app runs as a copy, or an
     * empty object. A data directory outside /data (none is on a device) says nothing.
     */
    public JSONObject multiOpenCheck(Context context) {
        JSONObject result = new JSONObject();
        try {
            String pkg = context.getPackageName();
            String dataDir = context.getApplicationInfo().dataDir;
            Matcher m = DATA_DIR.matcher(dataDir == null ? "" : dataDir.replaceAll("/+$", ""));
            if (m.matches() && (!pkg.equals(m.group(1)) || m.group(2) != null)) {
                JSONObject copyOpen = new JSONObject();
                copyOpen.put("data_dir", dataDir);
                copyOpen.put("host_pkg", m.group(1));
                result.put("copy_open", copyOpen);
            }
        } catch (Exception e) {
            EveriskLog.e(e);
        }
        return result;
    }
}
