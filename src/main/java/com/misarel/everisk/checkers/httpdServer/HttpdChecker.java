/*
 * Starts an optional local HTTP status server when the checker starts. start reads two on/off
 * flags, from ReflectManager's risk state when hasNEwRiskState reports it available and otherwise
 * from whether two files exist, and stores them in static fields that HttpdSevices reads. When the
 * first flag is set, a background thread starts an HttpdSevices server, stepping through ports
 * until one binds, and stop shuts that server down. The periodic check does nothing.
 */
package com.misarel.everisk.checkers.httpdServer;

import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ReflectManager;

import java.io.File;
import java.io.IOException;

public class HttpdChecker extends PeriodicChecker {
    public static final String HTTPD = "services";
    public static final String HTTPD_NAME = "httpd";
    public static final String URL = "url";
    public static final String PORT = "port";
    private static final String HTTP_FLAG = "riskd_http";
    private static final String HTTP_DATA_FLAG = "riskd_httpdata";
    private static final String HTTP_FLAG_OLD = "data/local/tmp/riskd_http";
    private static final String HTTP_DATA_FLAG_OLD = "data/local/tmp/riskd_httpdata";

    /**
     * These are refreshed on every start, and httpDataStart also decides whether HttpdSevices
     * caches reports.
     */
    public static boolean httpStart = false;
    public static boolean httpDataStart = false;

    public HttpdSevices httpd = null;

    public HttpdChecker() {
        super(HTTPD_NAME, 60);
    }

    @Override
    public void start() {
        super.start();
        if (ReflectManager.hasNEwRiskState()) {
            httpStart = ReflectManager.getRiskState(HTTP_FLAG);
            httpDataStart = ReflectManager.getRiskState(HTTP_DATA_FLAG);
        } else {
            httpStart = new File(HTTP_FLAG_OLD).exists();
            httpDataStart = new File(HTTP_DATA_FLAG_OLD).exists();
        }
        if (httpStart) {
            EveriskLog.e("start httpd==========================");
            new Thread() {
                int port = 10086;

                @Override
                public void run() {
                    super.run();
                    try {
                        // The search starts at 10086 and goes up to 10184, 99 tries in all; if
                        // every bind fails the loop ends and no server is running.
                        httpd = new HttpdSevices(port);
                        int i = 1;
                        // try successive ports until the server binds; the port is fixed
                        // when a server is made, so each try makes a new one
                        while (i < 100) {
                            try {
                                httpd.start();
                                return;
                            } catch (IOException e) {
                                httpd = new HttpdSevices(port + i);
                                i++;
                            }
                        }
                    } catch (Exception e) {
                        EveriskLog.e(e);
                    }

                }
            }.start();

        }
    }

    @Override
    public void stop() {
        super.stop();
        // httpd stays null when the flag was off or when the thread has not yet made a server.
        if (httpd != null) {
            httpd.stop();
        }
    }

    @Override
    public void check() {

    }

}
