package com.misarel.everisk.checkers.host;

import android.text.TextUtils;

import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Route to a host, found with ping and a growing TTL: each hop is the address that reports the
 * TTL exceeded, "*" when none answers within a second. Stops at the host, after MAX_HOPS, or
 * when ping can't reach the host at all.
 */
public class SysRoute {
    private static final int MAX_HOPS = 10;
    private static final Pattern FROM = Pattern.compile("[Ff]rom (?:\\S+ \\()?([0-9a-fA-F.:]*[0-9a-fA-F])");

    /**
     * @return {"host": host, "hops": [{"ttl": n, "ip": address or "*"}, ...]}, empty for no host
     */
    public static JSONObject trace(String host) {
        JSONObject jData = new JSONObject();
        try {
            if (TextUtils.isEmpty(host)) {
                return jData;
            }
            jData.put("host", host);
            JSONArray hops = new JSONArray();
            for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
                // run without a shell, and the host holds no white space, so it stays one argument
                String out = Utils.execCmd("ping -c 1 -W 1 -t " + ttl + " " + host);
                // no "PING host (address)" line: ping can't run or the host doesn't resolve
                if (out == null || !out.contains("PING")) {
                    break;
                }
                String ip = "*";
                Matcher m = FROM.matcher(out);
                if (m.find()) {
                    ip = m.group(1);
                }
                hops.put(new JSONObject().put("ttl", ttl).put("ip", ip));
                // a reply ("64 bytes from ...") means the host itself was reached
                if (out.contains("bytes from")) {
                    break;
                }
            }
            jData.put("hops", hops);
        } catch (Exception e) {
            EveriskLog.e("SysRoute.trace() error", e);
        }
        return jData;
    }
}
