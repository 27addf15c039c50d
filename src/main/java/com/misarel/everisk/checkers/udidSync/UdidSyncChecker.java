package com.misarel.everisk.checkers.udidSync;

import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ReflectManager;

public class UdidSyncChecker extends PeriodicChecker {

    public UdidSyncChecker() {
        super("udid_sync", 10);
    }

    @Override
    public void check() {
        // Any exception is only logged; a null cached udid writes no file.
        try {
            String udid = ReflectManager.getLoadUdidFromCache();
            if (udid != null) {
                ReflectManager.createUdidFile(udid);
            }
        } catch (Exception e) {
            EveriskLog.e(e);
        }
    }

}
