/*
 * Builds a JSON list of device risk findings by running probes for hooking frameworks and a
 * busybox binary. The probes use file existence checks, class loading, a system service lookup,
 * the current process's memory map, a process listing and package lookups through RiskApp.
 * processData is the entry point: it lazily creates one shared RootBeer, calls isXposed, isFrida
 * and isSubstrace in that order, and appends one JSON object per positive result. The Frida probes
 * and isNetstat write the shared static fridaReason on a hit, and processData reads it only after
 * isFrida returns. tryShutdownXpose is a separate action that sets a static flag on the bridge
 * class through reflection.
 */
package com.misarel.everisk.checkers.sensitiveconfig.impl;

import android.os.Build;
import android.text.TextUtils;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.root.impl.RootBeer;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiskFrame {

    /**
     * Created on the first processData call and reused afterwards; the synchronized modifier on
     * processData keeps two threads from both creating it.
     */
    private static RootBeer rootBeer = null;
    /**
     * Overwritten on every processData call, so it holds only the latest run's result; processData
     * is the only reader.
     */
    private static boolean busybox = false;
    /**
     * Every path that makes isFrida return true writes this first, so the text processData reports
     * always comes from the current run; nothing resets it to this default.
     */
    private static String fridaReason = "frida is exist";

    /**
     * A single catch wraps every probe and the array is returned either way, so an exception
     * partway through yields only the entries added before it; an empty array means no probe hit
     * or an early step failed.
     */
    public static synchronized JSONArray processData() {
        JSONArray jData = new JSONArray();
        JSONObject jItem;
        try {
            if (rootBeer == null) {
                rootBeer = new RootBeer(Agent.getContext());
            }
            // The busybox result is taken before the framework probes but appended last, so its
            // entry always ends the array.
            busybox = rootBeer.checkForBusyBoxBinary();

            //android 8.0获取系统附加信息
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Utils.propInfo.isEmpty()) {
                Utils.getPropInfo();
            }

            //检测是否存在xposed框架
            if (isXposed()) {
                //检测xposed installer是否安装
                boolean isInstallerApp = RiskApp.isPkgInstalled(pkgXposed);

                jItem = new JSONObject();

                // An installed package gives name, package, app_md5 and a one-element path array;
                // otherwise isXposed must have hit through the service, class or library probe, so
                // the entry carries only name and reason.
                if (isInstallerApp) {
                    //xposed installer已安装
                    EveriskLog.i(
                            "xposed is exist "
                    );
                    jItem.put("name", RiskApp.AppName(pkgXposed));
                    jItem.put("package", pkgXposed);
                    jItem.put("app_md5", RiskApp.getPackageMd5(pkgXposed));
                    jItem.put("path", Path(pkgXposed));
                    jData.put(jItem);
                } else {
                    //xposed installer未被安装，但注入仍存在
                    EveriskLog.i(
                            "xposed is exist but xposed is uninstall"
                    );
                    jItem.put("name", "xposed");
                    jItem.put("reason", "XposedInstaller is uninstall but Inject still exist");
                    jData.put(jItem);
                }
            }

            // fridaReason is read only after isFrida returns, because the probe that hits is what
            // sets the text.
            if (isFrida()) {
                // 检测手机存在frida框架
                EveriskLog.i("Frida is exist");

                jItem = new JSONObject();
                jItem.put("name", "Frida");
                jItem.put("reason", fridaReason);
                jData.put(jItem);
            }

            //检测substrate框架依赖库或应用是否存在
            if (isSubstrace()) {
                //检测substrate应用是否安装
                boolean isInstallSubstrance = RiskApp.isPkgInstalled(pkgSubstrace);

                jItem = new JSONObject();

                // Same split as the Xposed case: installed package details, or a reason entry when
                // only isSubLib found the libraries.
                if (isInstallSubstrance) {
                    EveriskLog.i(
                            "Substraced is exist"
                    );
                    jItem.put("name", RiskApp.AppName(pkgSubstrace));
                    jItem.put("package", pkgSubstrace);
                    jItem.put("app_md5", RiskApp.getPackageMd5(pkgSubstrace));
                    jItem.put("path", Path(pkgSubstrace));
                    jData.put(jItem);
                } else {
                    EveriskLog.i(
                            "Substraced so is exist but is substrate uninstall"
                    );
                    jItem.put("name", "substrate");
                    jItem.put("reason", "Substraced so is exist but substrate uninstall");
                    jData.put(jItem);
                }
            }

            if (busybox) {
                jItem = new JSONObject();
                jItem.put("name", "busybox");
                jItem.put("reason", "busybox is exist");
                jData.put(jItem);
            }
            // toString(4) pretty-prints with four-space indentation; a JSONException here is
            // absorbed by the catch below.
            EveriskLog.i("processData->Success# " + jData.toString(4));
        } catch (Exception e) {
            EveriskLog.e("processData->Error", e);
        }
        return jData;
    }

    /**
     * Wraps the single AppPath result in an array so the path field is always a JSON list.
     */
    private static JSONArray Path(String packageName) {
        JSONArray jData = new JSONArray();
        jData.put(RiskApp.AppPath(packageName));
        return jData;
    }

    private static final String XPOSED_HELPERS = "de.robv.android.xposed.XposedHelpers";
    private static final String XPOSED_BRIDGE = "de.robv.android.xposed.XposedBridge";
    private static final String pkgXposed = "de.robv.android.xposed.installer";

    /**
     *  检测是否存在XPosed
     *  1、通过ServiceManager查询xposed系统服务
     *  2、检测XPosed相关类
     *  3、检测XPosed相关so，以及读取/proc目录下映射文件分析其是否加载
     *  4、通过包名判断XPosed安装包是否安装
     */
    public static boolean isXposed() {
        // Short-circuits at the first true: if the service lookup returns non-null, no class
        // loading, file scan or package lookup runs.
        return (checkXposedByService()
                || checkXposedByHelperBridge()
                || isXposedLib()
                || RiskApp.isPkgInstalled(pkgXposed)
        );
    }
    private static final String pkgSubstrace = "com.saurik.substrate";
    /**
     * Sets the static disableHooks field of XPOSED_BRIDGE to true by reflection; any failure,
     * including the class being absent from the system class loader, is only logged, and the
     * caller gets no result.
     */
    public static void tryShutdownXpose() {
        try {
            Field field = ClassLoader.getSystemClassLoader().loadClass(XPOSED_BRIDGE).getDeclaredField("disableHooks");
            field.setAccessible(true);
            field.set(null, Boolean.TRUE);
            EveriskLog.d("xposed shutdown success");
        } catch (Exception ex) {
            EveriskLog.d("xposed shutdown failed with exception : " + ex);
        }
    }

    /**
     * Returns true whenever XPOSED_HELPERS loads, even if newInstance then fails with
     * InstantiationException or IllegalAccessException, since those still prove the class exists.
     * Only ClassNotFoundException gives false. If the helper loads and instantiates, the bridge
     * class decides: missing gives false, otherwise true. Other exceptions from newInstance escape
     * to the caller.
     */
    private static boolean checkXposedByHelperBridge() {
        boolean result = false;
        try {
            ClassLoader
                    .getSystemClassLoader()
                    .loadClass(XPOSED_HELPERS)
                    .newInstance();
        } catch (ClassNotFoundException e) {
            return result;
        } catch (InstantiationException e) {
            EveriskLog.d("xpose helper class instantiation failed:" + e);
            return true;
        } catch (IllegalAccessException e) {
            EveriskLog.d("xpose helper class illegal access:" + e);
            return true;
        }
        EveriskLog.d("xpose helper instance create success");

        try {
            ClassLoader
                    .getSystemClassLoader()
                    .loadClass(XPOSED_BRIDGE)
                    .newInstance();
        } catch (ClassNotFoundException e) {
            return result;
        } catch (InstantiationException e) {
            EveriskLog.d("xpose bridge class instantiation failed:" + e);
            return true;
        } catch (IllegalAccessException e) {
            EveriskLog.d("xpose bridge class illegal access:" + e);
            return true;
        }
        EveriskLog.d("xpose bridge instance create success");

        return true;
    }

    /**
     * Looks up the service through the non-public ServiceManager.getService; a non-null binder
     * means it is registered. Any reflection failure is logged and yields false.
     */
    private static boolean checkXposedByService() {
        boolean result = false;
        try {
            Class<?> clz = Class.forName("android.os.ServiceManager");
            Method m = clz.getDeclaredMethod("getService", String.class);
            m.setAccessible(true);
            result = m.invoke(null, "user.xposed.system") != null;
        } catch (Exception ex) {
            EveriskLog.d("check xposed by service occur exception : " + ex);
        }
        return result;
    }
    public static boolean isSubstrace() {
        return isSubLib() || RiskApp.isPkgInstalled(pkgSubstrace);
    }
    public static boolean isFrida() {
        // The process listing only runs when isFridaLib finds nothing.
        return isFridaLib()
                || isFrida_frame();
    }

    /**
     * 分析xposed依赖注入哪些so库
     */
    public static boolean isXposedLib() {
        Boolean xposed = false;
        File f1 = new File("/system/lib/libxposed_art.so");
        File f2 = new File("/system/lib64/libxposed_art.so");
        // Either system library path is enough; the maps scan runs only when neither file exists.
        if (f1.exists() || f2.exists()) xposed = true;
        else {
            BufferedReader bufReader = null;
            // /proc/<pid>/maps lists files mapped into this process, so a match means the library
            // or jar is loaded here, not merely present on disk.
            int pid = android.os.Process.myPid();
            try {
                String tmp;
                File maps = new File("/proc/" + pid + "/maps");
                bufReader = new BufferedReader(new FileReader(maps));
                // Stops at the first line naming any of the three artifacts.
                while ((tmp = bufReader.readLine()) != null) {
                    if (tmp.contains("app_process32_xposed.so") || tmp.contains("libxposed_art.so") || tmp.contains("XposedBridge.jar")) {
                        xposed = true;
                        break;
                    }
                }
                bufReader.close();
            } catch (Exception e) {
                // A read error leaves xposed false.
                if (bufReader != null) {
                    try {
                        bufReader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } finally {
                if (bufReader != null) {
                    try {
                        bufReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return xposed;
    }

    /**
     * 分析substrate依赖注入哪些so库
     */
    public static boolean isSubLib() {
        File lib64SubstrateRun = new File("/system/lib64/libSubstrateRun.so");
        File lib64SubstrateDvm = new File("/system/lib64/libsubstrate-dvm.so");
        File lib64SubstrateJni = new File("/system/lib64/libSubstrateJNI.so");
        File lib64Substrate = new File("/system/lib64/libsubstrate.so");
        File libSubstrateDvm = new File("/system/lib/libsubstrate-dvm.so");
        File libSubstrate = new File("/system/lib/libsubstrate.so");
        File libSubstrateJni = new File("/system/lib/libSubstrateJNI.so");
        File libSubstrateRun = new File("/system/lib/libSubstrateRun.so");
        // True if any of the eight fixed 32- or 64-bit paths exists; unlike isXposedLib, no memory
        // map is scanned.
        return lib64SubstrateRun.exists() || lib64SubstrateDvm.exists() || lib64SubstrateJni.exists() || lib64Substrate.exists()
                || libSubstrateDvm.exists() || libSubstrate.exists() || libSubstrateJni.exists() || libSubstrateRun.exists();
    }

    /**
     * Checks three tiers, each reached only if the previous found nothing: two fixed agent files,
     * then names listed in tmpPath, then the process maps. The maps scan runs only when the
     * listing is null or empty; a non-empty listing with no match returns false without scanning
     * maps.
     */
    private static boolean isFridaLib() {
        String pathLibFrida32 = "/data/local/tmp/re.frida.server/frida-agent-32.so";
        String pathLibFrida64 = "/data/local/tmp/re.frida.server/frida-agent-64.so";
        String tmpPath = "/data/local/tmp";
        boolean res = false;
        File f1 = new File(pathLibFrida32);
        File f2 = new File(pathLibFrida64);
        if (f1.exists()) {
            res = true;
            fridaReason = pathLibFrida32 + " is exit";
        } else if (f2.exists()) {
            res = true;
            fridaReason = pathLibFrida64 + " is exit";
        } else {
            List<String> listFileNames = Utils.getFileList(tmpPath);
            if (listFileNames != null && listFileNames.size() > 0) {
                for (String fileName : listFileNames) {
                    // Case-sensitive substring match on the bare file name, so any listed name
                    // containing it counts.
                    if (fileName.contains("frida")) {
                        res = true;
                        fridaReason = "fileName contains frida: " + fileName;
                        break;
                    }
                }
            } else {
                BufferedReader bufReader = null;
                int pid = android.os.Process.myPid();
                try {
                    String tmp;
                    File maps = new File("/proc/" + pid + "/maps");
                    bufReader = new BufferedReader(new FileReader(maps));
                    while ((tmp = bufReader.readLine()) != null) {
                        // Matches mapped file paths, so it catches an agent loaded from any
                        // directory.
                        if (tmp.contains("frida-agent-32.so")
                                || tmp.contains("frida-agent-64.so")) {
                            res = true;
                            fridaReason = "maps is contains frida: " + tmp;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A read failure leaves res false and is logged only.
                    EveriskLog.i("frida not exist:" + e);
                } finally {
                    if (bufReader != null) {
                        try {
                            bufReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * Picks the ps form by SDK level: plain ps below O, ps -ef from O on.
     */
    private static boolean isFrida_frame() {
        boolean res = false;
        String output = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            output = Utils.execCmd("ps");
        } else {
            output = Utils.execCmd("ps -ef");
        }

        // Searches the whole listing case-sensitively; a null result from execCmd counts as no
        // hit.
        if (output != null && output.contains("frida")) {
            res = true;
            fridaReason = "process is contains frida";
        }
        return res;
    }

    /**
     * Reads both TCP tables under /proc/net and checks each line, lowercased, for the ':69a2'
     * fragment; tcp is searched before tcp6 and the first hit sets fridaReason. Both reads share
     * one try, so if reading tcp throws, tcp6 is never read and both stay null.
     */
    private static boolean isNetstat() {
        String tcp_file = "/proc/net/tcp";
        String tcp6_file = "/proc/net/tcp6";

        String tcpInfo = null;
        String tcp6Info = null;
        try {
            tcpInfo = readFile(tcp_file);
            tcp6Info = readFile(tcp6_file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Content that is empty or the literal text "null" is treated as no data.
        if (tcpInfo != null || tcp6Info != null) {
            if (!TextUtils.isEmpty(tcpInfo) && !"null".equalsIgnoreCase(tcpInfo)) {
                String[] info = tcpInfo.split("\n");
                for (String lineInfo : info) {
                    if (lineInfo.toLowerCase().contains(":69a2")) {
                        fridaReason = "tcp netstat is 69a2";
                        return true;
                    }
                }
            }

            if (!TextUtils.isEmpty(tcp6Info) && !"null".equalsIgnoreCase(tcp6Info)) {
                String[] info = tcp6Info.split("\n");
                for (String lineInfo : info) {
                    if (lineInfo.toLowerCase().contains(":69a2")) {
                        fridaReason = "tcp6 netstat is 69a2";
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads in 1024-byte chunks until read returns a non-positive count, decoding each chunk with
     * the platform default charset; an open or read failure throws IOException to the caller.
     */
    private static String readFile(String path) throws IOException {
        StringBuilder res = new StringBuilder("");
        FileInputStream stream = new FileInputStream(path);
        int len = -1;
        byte[] buffer = new byte[1024];
        len = stream.read(buffer);
        while (len > 0) {
            res.append(new String(buffer, 0, len));
            len = stream.read(buffer);
        }
        stream.close();

        return res.toString();
    }
}
