/*
 * Decides whether the app runs in an emulator through a chain of checks. Build properties come
 * first, then files the virtual hardware leaves, then the network operator name. The first check
 * that matches fixes the family and the reason. detect returns null both for a real device and
 * when a check throws.
 */
package com.misarel.everisk.checkers.emulator;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.misarel.everisk.util.EveriskLog;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Tells an emulator from a real device by its build properties and the files its virtual
 * hardware leaves, and names the emulator family in "type".
 */
public class EmulatorDetector {
    /**
     * Device nodes and helpers of the QEMU-based emulator. They are tried only after the generic
     * build rules fail.
     */
    private static final String[] QEMU_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/dev/goldfish_pipe",
            "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};
    private static final String[] GENYMOTION_FILES = {"/dev/socket/genyd", "/dev/socket/baseband_genyd"};
    private static final String[] NOX_FILES = {"/system/bin/nox-prop", "/system/bin/nox-vbox-sf", "/system/lib/libnoxd.so"};
    private static final String[] BLUESTACKS_FILES = {"/system/bin/bstfolder", "/data/.bluestacks.prop", "/system/lib/libbstfolder_jni.so"};

    /**
     * Used only to reach the telephony service in operatorName.
     */
    private Context context;

    public EmulatorDetector(Context context) {
        this.context = context;
    }

    /**
     * @return null for a real device, else {"type": family, "reason": what gave it away}
     */
    public JSONObject detect() {
        try {
            // lower turns null into an empty string, so none of the string tests below can throw.
            // All comparisons are in lower case under Locale.US.
            String hardware = lower(Build.HARDWARE);
            String product = lower(Build.PRODUCT);
            String model = lower(Build.MODEL);
            String manufacturer = lower(Build.MANUFACTURER);
            String fingerprint = lower(Build.FINGERPRINT);
            String type = null;
            String reason = null;
            // Assigned inside the branch conditions, so a branch can quote the path that matched.
            String file;
            // The branches are tried in priority order and the first match wins. For example,
            // HARDWARE "vbox86" with a FINGERPRINT starting "generic" reports genymotion with a
            // build reason.
            if (manufacturer.contains("genymotion") || hardware.contains("vbox86") || product.contains("vbox86")) {
                type = "genymotion";
                reason = "build: " + manufacturer + "/" + hardware + "/" + product;
            } else if ((file = anyExists(GENYMOTION_FILES)) != null) {
                type = "genymotion";
                reason = "file: " + file;
            } else if (hardware.contains("nox") || product.contains("nox")) {
                type = "nox";
                reason = "build: " + hardware + "/" + product;
            } else if ((file = anyExists(NOX_FILES)) != null) {
                type = "nox";
                reason = "file: " + file;
            } else if ((file = anyExists(BLUESTACKS_FILES)) != null) {
                type = "bluestacks";
                reason = "file: " + file;
            } else if (hardware.equals("goldfish") || hardware.equals("ranchu") || product.startsWith("sdk")
                    || model.contains("android sdk built for") || model.contains("emulator")
                    || fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")) {
                type = "android_emulator";
                reason = "build: " + hardware + "/" + product + "/" + model + "/" + fingerprint;
            } else if ((file = anyExists(QEMU_FILES)) != null) {
                type = "android_emulator";
                reason = "file: " + file;
            } else if ("android".equals(operatorName())) {
                // the emulator's virtual modem reports the operator "Android"
                type = "android_emulator";
                reason = "network operator: Android";
            }
            // No branch matched, which counts as a real device.
            if (type == null) {
                return null;
            }
            JSONObject jData = new JSONObject();
            jData.put("type", type);
            jData.put("reason", reason);
            return jData;
        } catch (Exception e) {
            // Any failure is logged and reported as a real device.
            EveriskLog.e(e);
        }
        return null;
    }

    private String operatorName() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony manager the empty string is returned, which never equals "android".
        return tm == null ? "" : lower(tm.getNetworkOperatorName());
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.US);
    }

    /**
     * Checks the paths in array order and returns the first one that exists, so the reason names
     * that path.
     */
    private static String anyExists(String[] files) {
        for (String f : files) {
            if (new File(f).exists()) {
                return f;
            }
        }
        return null;
    }
}
