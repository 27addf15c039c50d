/*
 * Looks for signs of tampering in the running process and reports them as one JSON object:
 * unexpected native libraries, native functions whose import slot or entry bytes differ from the
 * library file, hooked Java methods, entries in the Xposed helper caches, and a replaced package
 * manager binder. getInjectInfo is the entry point. It stores the caller's name sets, parses
 * /proc/<pid>/maps once into executable .so mappings and loads the checker config. It then runs
 * each check, each of which fills its own JSONArray that is grouped into the output. Static sets
 * such as dlopenHS, chook_funcHS, java_funcHS, xposed_funcHS and class_proxy live for the whole
 * process, so a finding is reported on the first scan that sees it and not on later ones.
 * updateApkSo is expected to fill so_apk before the dlopen pass runs, because can_apk_filter
 * iterates that set.
 */
package com.misarel.everisk.checkers.inject.impl;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.checkers.servicePrority.impl.ServiceProxyManager;
import com.misarel.everisk.config.OfflineCheckerConf;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.FR;
import com.misarel.everisk.util.HashUtil;
import com.misarel.everisk.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InjectDetect {
    /**
     * Bare library names, without a directory, supplied by the caller of getInjectInfo.
     * init_filter checks names without a separator against this set, and filterJiaGuHookFunc scans
     * it for a name containing "DexHelper".
     */
    private static HashSet<String> so_maps;
    /**
     * Full paths supplied by the caller of getInjectInfo; init_filter skips a mapping whose path
     * is an exact member of this set.
     */
    private static HashSet<String> maps;
    /**
     * Bare .so file names shipped with the app, rebuilt from scratch by each updateApkSo call;
     * can_apk_filter matches them as path suffixes.
     */
    private static HashSet<String> so_apk;
    /**
     * Xposed cache keys containing this text are reported by isHooked whatever the config says.
     * The keys are lowercased before the test, and this constant is already lowercase, so the
     * match still works.
     */
    private static final String EveriskKey = "com.misarel.everisk";

    /**
     * Keys of the map returned by xposedFrameWorkHook, one per Xposed cache; xposedType is the
     * "type" value written when any cache entry matched.
     */
    private static final String methodsHook = "methodsHook";
    private static final String fieldsHook = "fieldsHook";
    private static final String constructorsHook = "constructorsHook";
    private static final String xposedType = "xposed";
    /**
     * getInjectInfo runs the Xposed cache check only while this is true and clears it afterwards,
     * so the check happens once per process unless something sets it again.
     */
    public static boolean xposeFlag = true;
    public static boolean fridaFlag = true;
    public static boolean substraceFlag = true;
    public static boolean gotFlag = true;
    public static boolean chookFlag = true;
    /**
     * Text buffer for getConfig; it holds the file contents, or "{}" when nothing usable was read.
     */
    public static String jsonConfig = "{}";
    /**
     * Paths already reported as "dlopen". Because the set persists across scans and is shared by
     * the blacklist pass and the general pass, each path appears in at most one report.
     */
    public static HashSet<String> dlopenHS = new HashSet<>();
    /**
     * Keys of the form path|function|value for native hook findings, shared by the system and
     * custom checks, so one patched slot is reported only once.
     */
    public static HashSet<String> chook_funcHS = new HashSet<>();
    /**
     * Keys of the form class|function|signature. The config scan and the offline user scan share
     * this set, so a method listed in both is reported only under the scan that runs first.
     */
    public static HashSet<String> java_funcHS = new HashSet<>();
    public static HashSet<String> xposed_funcHS = new HashSet<>();
    /**
     * Class names of package manager proxies that have already been reported to the binder check.
     */
    public static HashSet<String> class_proxy = new HashSet<>();

    /**
     * Latched to true the first time any so_maps entry contains "DexHelper". It is never reset, so
     * later scans skip the search.
     */
    static boolean jgFlag = false;
    /**
     * Every path column seen in maps on any scan, including non-.so and non-executable mappings.
     * It is never cleared, and getInjectInfo passes it to Utils.filterPackageNameFromPath to build
     * the dex injection list.
     */
    private static Set<String> mapsHashSet = new HashSet<>();

    /**
     * Static wrappers around FR calls. Callers treat a zero result from the address and head
     * lookups as "not resolvable" and skip the comparison for that function.
     */
    public static String hook_checker_get_proc_maps() {
        return FR.io();
    }

    /**
     * baseAddr is a mapping start address as built by hook_checker_get_proc_maps_list, with a "0x"
     * prefix, for example "0x7a10000000".
     */
    public static long hook_checker_get_got_by_name(String baseAddr, String funcName) {
        return FR.ia(baseAddr, funcName);
    }

    /**
     * Callers add the result to the library's start address and compare the sum with an import
     * slot value. The result is therefore used as an offset from the load base.
     */
    public static long hook_checker_get_addr_by_elf(String so_path, String funcName) {
        return FR.in(so_path, funcName);
    }

    /**
     * Paired with hook_checker_get_head_by_name. A caller reports a patch only when both values
     * are non-zero and they differ.
     */
    public static long hook_checker_get_head_by_elf(String so_path, String funcName) {
        return FR.ix(so_path, funcName);
    }

    public static long hook_checker_get_head_by_name(String baseAddr, String funcName) {
        return FR.iy(baseAddr, funcName);
    }

    /**
     * isArt and sdk come from checkJavaIsHooked, which derives isArt from the major number of
     * java.vm.version.
     */
    public static boolean hook_checker_check_java_ishooked(boolean isArt, int sdk, String class_name, String func_name, String sigs) {
        return FR.iz(isArt, sdk, class_name, func_name, sigs);
    }

    public static boolean isInject() {
        return true;
    }

    /**
     * Lists every entry in the APK zip and keeps the final name component of each entry ending in
     * ".so". A path that does not end in ".apk" adds nothing, but the log line still runs. The
     * stream is closed in the finally block even when reading fails.
     */
    private static void readApkSoFromFile(String apkPath) throws IOException {
        EveriskLog.d("inject checker : extract .so file from " + apkPath);
        if (apkPath != null && apkPath.endsWith(".apk")) {
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(apkPath)));
            try {
                ZipEntry zipEntry;
                while ((zipEntry = zin.getNextEntry()) != null) {
                    String zname = zipEntry.getName();
                    if (zname.endsWith(".so")) {
                        // Strips the directory part, for example "lib/arm64-v8a/libfoo.so" becomes
                        // "libfoo.so". The same name under several ABI folders collapses to one
                        // set entry.
                        int lastSeparator = zname.lastIndexOf(File.separatorChar);
                        zname = zname.substring(lastSeparator + 1);
                        so_apk.add(zname);
                    }
                }
            } finally {
                zin.close();
            }
        }
        EveriskLog.d("inject checker :  " + so_apk + " was found in apk");
    }

    /**
     * Walks exactly one level below lib/, treating each subfolder as an ABI folder. Plain files
     * directly in lib/ are ignored, and only names ending in ".so" are added to so_apk.
     */
    private static void readApkSoFromFolder(File libFolder) {
        File[] abiFolders = libFolder.listFiles();
        for (File abiFolder : abiFolders) {
            if (!abiFolder.isDirectory()) {
                continue;
            }
            // A subfolder that cannot be listed yields null; it is skipped so the other ABI
            // folders are still read.
            File[] sos = abiFolder.listFiles();
            if (sos == null) {
                continue;
            }
            for (File so : sos) {
                String fileName = so.getName();
                if (fileName.endsWith(".so"))
                    so_apk.add(fileName);
            }
        }
    }

    /**
     * Rebuilds so_apk for the current app. It prefers a lib folder next to the installed APK and
     * reads the APK zip only when that folder is absent. Any exception is logged, leaving so_apk
     * empty or partly filled.
     */
    public static void updateApkSo() {
        try {
            // A new set on every call, so names from an earlier package layout do not linger.
            so_apk = new HashSet<>();
            String apkPath = Agent.getContext().getPackageResourcePath();
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                // Sibling of the APK file: for ".../base.apk" this is ".../lib".
                File libFolder = new File(apkFile.getParent() + "/lib");
                if (libFolder.exists()) {
                    readApkSoFromFolder(libFolder);
                } else {
                    readApkSoFromFile(apkPath);
                }
            } else {
                EveriskLog.i("inject checker : apk file not found");
            }
        } catch (Exception e) {
            EveriskLog.i("inject checker found exception : " + e);
        }
    }

    /**
     * Maps the whole file read-only, feeds the mapped bytes to an MD5 digest and renders the
     * 16-byte result as a base-16 number. Any failure is printed and the method returns null.
     */
    private static String calc_file_md5(File file) {
        String value = null;
        MappedByteBuffer byteBuffer;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 makes the digest a positive number, so the text has no minus sign even when
            // the first byte is 0x80 or higher.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = bi.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Chooses the set by the form of the path. "/data/app/x/lib/libfoo.so" is looked up exactly in
     * maps, while "libfoo.so" is looked up in so_maps.
     */
    private static boolean init_filter(String path) {
        if (path.contains(File.separator)) {
            return maps.contains(path);
        }
        return so_maps.contains(path);
    }

    /**
     * Suffix match, so a library shipped with the app is skipped whatever directory it was loaded
     * from. For example, "libfoo.so" matches ".../lib/arm64/libfoo.so".
     */
    private static boolean can_apk_filter(String path) {
        for (String so : so_apk) {
            if (path.endsWith(so)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Substring match anywhere in the path, which covers the app's own data and install
     * directories.
     */
    private static boolean containSelfPackageName(String path) {
        if (path.contains(Agent.getContext().getPackageName()))
            return true;
        else
            return false;
    }

    /**
     * Skips system, vendor, device and dalvik-cache locations, bracketed pseudo-mappings, and any
     * path ending in libwebviewchromium.so.
     */
    private static boolean can_filter(String path) {
        return (path.startsWith("/system/") || path.startsWith("/dev/")
                || path.startsWith("/data/dalvik-cache/")
                || path.startsWith("/cache/dalvik-cache/")
                || path.startsWith("/vendor/") || path.startsWith("[") || path.endsWith("libwebviewchromium.so"));
    }

    /**
     * Suffix match against the config "whitelist" array. A JSON error is printed and treated as
     * "not whitelisted", so the path stays a candidate for reporting.
     */
    private static boolean can_whitelist_filter(String path, JSONObject localJSONConfig) {
        JSONArray whitelist = null;
        try {
            if (localJSONConfig.has("whitelist")) {
                whitelist = localJSONConfig.getJSONArray("whitelist");

                for (int i = 0; whitelist != null && i < whitelist.length(); i++) {
                    if (path.endsWith(whitelist.getString(i))) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断so是否是包加固so本身
     *
     * @param path
     * @return true：是包加固so本身，需要过滤；false：不属于包加固so本身，不用过滤
     */
    private static boolean can_misarel_so_filter(String path) {
        // Substring tests, so any path containing either name is skipped, whatever its directory
        // or suffix.
        String[] misarelSo = new String[]{"libRiskStub", "libLoaderRiskStub"};
        try {
            for (String lib : misarelSo) {
                if (path.contains(lib)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Suffix match against config "user_libs". These libraries are skipped by the dlopen pass, but
     * checkSystemLibIsHooked still inspects their import slots.
     */
    private static boolean can_custom_filter(String path, JSONObject localJSONConfig) {
        try {
            if (localJSONConfig.has("user_libs")) {
                JSONArray user_libs = localJSONConfig.getJSONArray("user_libs");

                for (int i = 0; user_libs != null && i < user_libs.length(); i++) {
                    if (path.endsWith(user_libs.getString(i))) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first mapping in maps order whose path ends with libname, or null. A library
     * with several executable segments therefore resolves to its first listed segment.
     */
    private static proc_maps_item find_fullPath_by_libname(List<proc_maps_item> maps_list, String libname) {
        for (proc_maps_item node : maps_list) {
            if (node.path.endsWith(libname)) {
                return node;
            }
        }
        return null;
    }

    //traverse the process's maps info to find blacklisted or unknown loaded so libs
    private static JSONArray check_black_and_white_list(JSONObject localJSONConfig, List<proc_maps_item> maps_list) {
        // Collects one {"so_path", "type":"dlopen"} object per newly reported path. Errors from
        // the JSON library stop both passes, and the entries gathered so far are returned.
        JSONArray dlopenJsonArray = new JSONArray();
        try {
            // The blacklist pass runs before any filter, so a blacklisted library is reported even
            // if it sits in a system directory or on the whitelist. Because it also adds to
            // dlopenHS, the general pass below skips it.
            if (localJSONConfig.has("blacklist")) {
                JSONArray blacklist = localJSONConfig.getJSONArray("blacklist");

                for (int i = 0; blacklist != null && i < blacklist.length(); i++) {
                    //traverse maps and search the blacklist
                    for (proc_maps_item node : maps_list) {
                        if (node.path.endsWith(blacklist.getString(i))) {
                            if (!dlopenHS.contains(node.path)) {
                                dlopenHS.add(node.path);
                                JSONObject dlopen_item = new JSONObject();
                                dlopen_item.put("so_path", node.path);
                                dlopen_item.put("type", "dlopen");
                                dlopenJsonArray.put(dlopen_item);
                            }
                        }
                    }
                }
            }

            //traverse maps and handle every so lib
            for (proc_maps_item node : maps_list) {
                // A mapping is reported only when every filter below declines it. The first filter
                // that matches moves on to the next mapping, so cheaper set lookups run before the
                // config-array scans.
                if (init_filter(node.path))
                    continue;
                if (containSelfPackageName(node.path))
                    continue;
                if (can_apk_filter(node.path))
                    continue;
                if (can_filter(node.path))
                    continue;
                if (can_whitelist_filter(node.path, localJSONConfig))
                    continue;
                if (!node.path.endsWith(".so"))
                    continue;
                if (can_custom_filter(node.path, localJSONConfig))
                    continue;
                if (InjectDetect.can_misarel_so_filter(node.path)) {
                    continue;
                }
                // Checking dlopenHS also removes duplicates within one scan when a library has
                // several executable segments with the same path.
                if (dlopenHS.contains(node.path)) {
                    continue;
                } else {
                    dlopenHS.add(node.path);
                    JSONObject dlopen_item = new JSONObject();
                    dlopen_item.put("so_path", node.path);
                    dlopen_item.put("type", "dlopen");
                    dlopenJsonArray.put(dlopen_item);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dlopenJsonArray;
    }

    /**
     * 加载了DexHelper时，忽略libc.so的read、open函数的hook
     */
    public static boolean filterJiaGuHookFunc(String path, String func) {
        try {
            // The so_maps scan runs only until a "DexHelper" name has been found once. Any
            // exception, such as so_maps not yet being set, makes the method return false.
            if (!jgFlag) {
                for (String s : so_maps) {
                    if (s.contains("DexHelper")) {
                        jgFlag = true;
                    }
                }
            }
            String[][] ignoreFunc = {{"libc.so", "read"}, {"libc.so", "open"}};
            for (String[] ignore : ignoreFunc) {
                // Example: once jgFlag is set, path "/system/lib64/libc.so" with func "read"
                // returns true. The same path with func "write" returns false.
                if (path.contains(ignore[0]) && ignore[1].equals(func) && jgFlag) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private static JSONArray checkSystemLibIsHooked(JSONObject localJSONConfig, List<proc_maps_item> maps_list) {

        // For each config "hook.system" entry with lib_name and func_name, two comparisons run.
        // First, each mapped user library's import slot for the function is compared with the
        // system library's resolved address. Second, the function's leading bytes in the file are
        // compared with those in memory. getJSONObject("hook") throws when the key is missing,
        // which is why getInjectInfo tests for it first. A JSONException ends the whole scan and
        // returns what was found.
        JSONArray hook_funcJsonArray = new JSONArray();
        try {
            JSONObject hookObject = localJSONConfig.getJSONObject("hook");

            if (hookObject.has("system")) {

                JSONArray systemlist = hookObject.getJSONArray("system");

                for (int i = 0; systemlist != null && i < systemlist.length(); i++) {
                    JSONObject item = systemlist.getJSONObject(i);

                    // Skips the whole entry, both comparisons, when the libc read/open exemption
                    // applies to the configured library.
                    if (filterJiaGuHookFunc(item.getString("lib_name"), item.getString("func_name"))) {
                        EveriskLog.w("ignore libc-open, libc-read");
                        continue;
                    }

                    //首先判断自定义库是否被劫持
                    if (localJSONConfig.has("user_libs")) {
                        JSONArray user_libs = localJSONConfig.getJSONArray("user_libs");

                        for (int j = 0; user_libs != null && j < user_libs.length(); j++) {
                            String custom_lib_name = user_libs.getString(j);
                            proc_maps_item custom_lib_node_item = find_fullPath_by_libname(maps_list, custom_lib_name);
                            if (custom_lib_node_item != null) {
                                // Zero means no import slot was resolved for this function in the
                                // user library, so that library is not compared.
                                long custom_lib_got_addr = hook_checker_get_got_by_name(custom_lib_node_item.start_addr, item.getString("func_name"));
                                if (custom_lib_got_addr != 0) {
                                    proc_maps_item lib_node_item = find_fullPath_by_libname(maps_list, item.getString("lib_name"));
                                    if (lib_node_item != null) {
                                        long lib_addr = hook_checker_get_addr_by_elf(lib_node_item.path, item.getString("func_name"));

                                        // parseLong with radix 16 rejects a "0x" prefix, hence the
                                        // replace. Example: a start of "0x7a10000000" plus a
                                        // symbol offset of 0x4c2a0 gives 0x7a1004c2a0. An import
                                        // slot holding any other value counts as redirected.
                                        if (custom_lib_got_addr != (Long.parseLong(lib_node_item.start_addr.replace("0x", ""), 16) + lib_addr)) {
                                            if (filterJiaGuHookFunc(custom_lib_node_item.path, item.getString("func_name"))) {
                                                EveriskLog.w("JiaGu hook function is ignore!");
                                                // This continue moves to the next user library, not
                                                // to the next system entry; the head comparison for
                                                // this entry still runs.
                                                continue;
                                            }

                                            //这里用来去重，只需判断路径，函数名，got地址这3个一样就可以
                                            String uniqueKey = custom_lib_node_item.path + "|" + item.getString("func_name") + "|" + custom_lib_got_addr;
                                            if (!chook_funcHS.contains(uniqueKey)) {
                                                chook_funcHS.add(uniqueKey);
                                                JSONObject hook_item = new JSONObject();
                                                hook_item.put("so_path", custom_lib_node_item.path);
                                                hook_item.put("func_name", item.getString("func_name"));
                                                // Both addresses are written as "0x"-prefixed hex,
                                                // for example "0x7a1004c2a0", so the current and
                                                // expected targets can be compared directly.
                                                hook_item.put("cur_param", "0x" + Long.toHexString(custom_lib_got_addr).toLowerCase());
                                                hook_item.put("old_param", "0x" + Long.toHexString((Long.parseLong(lib_node_item.start_addr.replace("0x", ""), 16) + lib_addr)).toLowerCase());
                                                hook_funcJsonArray.put(hook_item);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    proc_maps_item lib_node_item = find_fullPath_by_libname(maps_list, item.getString("lib_name"));
                    if (lib_node_item != null) {
                        // Both head values must be non-zero; a zero from either lookup means the
                        // comparison cannot be made, and nothing is reported.
                        long head_content_elf = hook_checker_get_head_by_elf(lib_node_item.path, item.getString("func_name"));
                        long head_content_mem = hook_checker_get_head_by_name(lib_node_item.start_addr, item.getString("func_name"));
                        if (head_content_elf != 0 && head_content_mem != 0) {
                            if (head_content_elf != head_content_mem) {
                                if (filterJiaGuHookFunc(lib_node_item.path, item.getString("func_name"))) {
                                    EveriskLog.w("JiaGu hook function is ignore!");
                                    // Unlike the continue in the user-library loop, this one skips
                                    // to the next system entry.
                                    continue;
                                }
                                //这里用来去重
                                String uniqueKey = lib_node_item.path + "|" + item.getString("func_name") + "|" + head_content_mem;
                                if (!chook_funcHS.contains(uniqueKey)) {
                                    chook_funcHS.add(uniqueKey);
                                    JSONObject hook_item = new JSONObject();
                                    hook_item.put("so_path", lib_node_item.path);
                                    hook_item.put("func_name", item.getString("func_name"));
                                    // Head values are not written raw. Each value is turned into
                                    // lowercase hex text and passed through
                                    // HashUtil.computeHashMD5, and that method's
                                    // NoSuchAlgorithmException ends the scan.
                                    hook_item.put("cur_param", HashUtil.computeHashMD5(Long.toHexString(head_content_mem).toLowerCase()));
                                    hook_item.put("old_param", HashUtil.computeHashMD5(Long.toHexString(head_content_elf).toLowerCase()));
                                    hook_funcJsonArray.put(hook_item);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hook_funcJsonArray;
    }

    private static JSONArray checkCustomLibIsHooked(JSONObject localJSONConfig, List<proc_maps_item> maps_list) {

        // Each config "hook.custom" entry names self_libname, lib_name and func_name. The import
        // slot of self_libname for func_name is compared with lib_name's start address plus the
        // symbol offset, and then lib_name's function head is compared between file and memory.
        // Findings use the same formats and the same chook_funcHS keys as the system check.
        JSONArray hook_funcJsonArray = new JSONArray();

        try {
            JSONObject hookObject = localJSONConfig.getJSONObject("hook");

            if (hookObject.has("custom")) {

                JSONArray customlist = hookObject.getJSONArray("custom");

                for (int i = 0; customlist != null && i < customlist.length(); i++) {
                    JSONObject item = customlist.getJSONObject(i);
                    String self_libname = "";

                    if (item.has("self_libname")) {
                        self_libname = item.getString("self_libname");
                    }

                    String func_name = "";
                    if (item.has("func_name")) {
                        func_name = item.getString("func_name");
                    }

                    String libname = "";
                    if (item.has("lib_name")) {
                        libname = item.getString("lib_name");
                    }

                    // A missing key defaults to "" and skips the entry, so all three names are
                    // required.
                    if (libname.length() == 0 || func_name.length() == 0 || self_libname.length() == 0) {
                        continue;
                    }

                    proc_maps_item self_lib_node_item = find_fullPath_by_libname(maps_list, self_libname);
                    if (self_lib_node_item != null) {
                        proc_maps_item depend_lib_node_item = find_fullPath_by_libname(maps_list, libname);
                        if (depend_lib_node_item != null) {
                            long self_lib_got_addr = hook_checker_get_got_by_name(self_lib_node_item.start_addr, item.getString("func_name"));
                            // The head comparison is nested here, so it runs only when the import
                            // slot resolved; a library that does not import the function gets no
                            // head check either.
                            if (self_lib_got_addr != 0) {
                                long lib_addr = hook_checker_get_addr_by_elf(depend_lib_node_item.path, item.getString("func_name"));

                                if (self_lib_got_addr != (Long.parseLong(depend_lib_node_item.start_addr.replace("0x", ""), 16) + lib_addr)) {
                                    //这里用来去重
                                    String uniqueKey = self_lib_node_item.path + "|" + item.getString("func_name") + "|" + self_lib_got_addr;
                                    if (!chook_funcHS.contains(uniqueKey)) {
                                        chook_funcHS.add(uniqueKey);
                                        JSONObject hook_item = new JSONObject();
                                        hook_item.put("so_path", self_lib_node_item.path);
                                        hook_item.put("func_name", item.getString("func_name"));
                                        hook_item.put("cur_param", "0x" + Long.toHexString(self_lib_got_addr).toLowerCase());
                                        hook_item.put("old_param", "0x" + Long.toHexString((Long.parseLong(depend_lib_node_item.start_addr.replace("0x", ""), 16) + lib_addr)).toLowerCase());
                                        hook_funcJsonArray.put(hook_item);
                                    }
                                }
                                long head_content_elf = hook_checker_get_head_by_elf(depend_lib_node_item.path, item.getString("func_name"));
                                long head_content_mem = hook_checker_get_head_by_name(depend_lib_node_item.start_addr, item.getString("func_name"));
                                if (head_content_elf != 0 && head_content_mem != 0) {
                                    if (head_content_elf != head_content_mem) {
                                        String uniqueKey = depend_lib_node_item.path + "|" + item.getString("func_name") + "|" + head_content_mem;
                                        if (!chook_funcHS.contains(uniqueKey)) {
                                            chook_funcHS.add(uniqueKey);
                                            JSONObject hook_item = new JSONObject();
                                            hook_item.put("so_path", depend_lib_node_item.path);
                                            hook_item.put("func_name", item.getString("func_name"));
                                            hook_item.put("cur_param", HashUtil.computeHashMD5(Long.toHexString(head_content_mem).toLowerCase()));
                                            hook_item.put("old_param", HashUtil.computeHashMD5(Long.toHexString(head_content_elf).toLowerCase()));
                                            hook_funcJsonArray.put(hook_item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hook_funcJsonArray;
    }

    private static JSONArray checkJavaIsHooked(JSONObject localJSONConfig) {
        boolean isArt = false;
        JSONArray hook_javaJsonArray = new JSONArray();

        // Example: "2.1.0" is cut at the first dot to "2", non-digits are removed and the value is
        // 2, which selects ART. "1.6.0" gives 1, which selects Dalvik.
        String version = System.getProperty("java.vm.version"); // Dalvik版本
        int sdk = Build.VERSION.SDK_INT; // Android的版本
        String subStr = version.substring(0, version.indexOf("."));
        String target = subStr.replaceAll("[\\D]", "");
        int dalVer = Integer.valueOf(target).intValue();
        if (dalVer >= 2)
            isArt = true;
        else
            isArt = false;

        if (localJSONConfig.has("dex")) {
            try {
                JSONArray dexArray = localJSONConfig.getJSONArray("dex");

                // getInt and getString throw on a missing key, and the catch sits outside the
                // loop. One malformed entry therefore ends the scan for all later entries.
                for (int i = 0; i < dexArray.length(); i++) {
                    JSONObject dexItem = dexArray.getJSONObject(i);

                    int min_ver = dexItem.getInt("min_ver");
                    int max_ver = dexItem.getInt("max_ver");
                    String class_name = dexItem.getString("class_name");

                    String func_name = dexItem.getString("func_name");
                    String func_sigs = dexItem.getString("func_sigs");
                    if (class_name != null && func_name != null && func_sigs != null) {
                        // Inclusive range: with min_ver 21 and max_ver 28 the entry is checked on
                        // SDK levels 21 through 28 and skipped elsewhere.
                        if ((Build.VERSION.SDK_INT >= min_ver) && (Build.VERSION.SDK_INT <= max_ver)) {
                            boolean isHooked = hook_checker_check_java_ishooked(isArt, sdk, class_name, func_name, func_sigs);
                            if (isHooked) {
                                //这里用来去重
                                String uniqueKey = class_name + "|" + func_name + "|" + func_sigs;
                                if (!java_funcHS.contains(uniqueKey)) {
                                    java_funcHS.add(uniqueKey);
                                    JSONObject hook_item = new JSONObject();
                                    hook_item.put("class_name", class_name);
                                    hook_item.put("func_name", func_name);
                                    hook_item.put("func_sigs", func_sigs);
                                    hook_javaJsonArray.put(hook_item);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hook_javaJsonArray;
    }

    /**
     * Parses this process's maps file into one node per executable .so mapping, in file order. A
     * read error is printed and the nodes parsed so far are returned.
     */
    private static ArrayList<proc_maps_item> hook_checker_get_proc_maps_list() {
        String line = null;
        BufferedReader bufReader = null;
        ArrayList<proc_maps_item> maps_list = new ArrayList<>();
        try {
            bufReader = new BufferedReader(new FileReader(new File("/proc/" + android.os.Process.myPid() + "/maps")));
            while ((line = bufReader.readLine()) != null) {
                // Fields are address range, permissions, offset, device, inode and path. Anonymous
                // mappings have only five fields and are skipped. A path containing spaces keeps
                // only its first word.
                String[] items = line.split("\\s+");
                if (items.length >= 6) {
                    // Recorded before the .so and permission tests, so mapsHashSet sees every
                    // named mapping and not only libraries.
                    mapsHashSet.add(items[5]);
                    if (items[5].endsWith(".so")) {
                        // Index 2 of the permission string is the execute bit, for example "r-xp",
                        // so only code segments become nodes.
                        if (items[1].charAt(2) == 'x' && items[5].length() > 0) {
                            proc_maps_item node = new proc_maps_item();
                            String addr = items[0];
                            // Example: "7a10000000-7a10040000" gives start "0x7a10000000" and end
                            // "0x7a10040000".
                            node.start_addr = "0x" + addr.substring(0, addr.indexOf('-'));
                            node.end_addr = "0x" + addr.substring(addr.indexOf('-') + 1);
                            node.path = items[5];
                            maps_list.add(node);
                        }
                    }
                }
            }
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maps_list;
    }

    //xposed hooks
    //xposed hook handle
    private static JSONArray checkXposedHook(JSONObject localJSONConfig) {
        EveriskLog.d("checkXposedHook");
        JSONArray hook_xposedJsonArray = new JSONArray();
        // Names come from PositionApiHook using XposeFuncDetect's helper class and field settings;
        // each name is reported once per process through xposed_funcHS.
        List<String> hookedFuncNames = PositionApiHook.getLocationFruadFuncNames(
                XposeFuncDetect.helperClassName, XposeFuncDetect.fieldNames, XposeFuncDetect.checkedFuncNames);
        if (hookedFuncNames.size() != 0) {
            for (String name : hookedFuncNames) {
                if (!xposed_funcHS.contains(name)) {
                    xposed_funcHS.add(name);
                    // Example: "android.location.Location#getLatitude()#x" yields class_name
                    // "android/location/Location" and func_name "getLatitude". A name with fewer
                    // than three "#" parts is recorded in xposed_funcHS but never reported.
                    String[] strArray = name.split("#");
                    if (strArray.length >= 3) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("class_name", strArray[0].replace(".", "/"));
                            jsonObject.put("func_name", strArray[1].substring(0, strArray[1].indexOf("(")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hook_xposedJsonArray.put(jsonObject);
                    }
                }
            }
        }
        return hook_xposedJsonArray;
    }

    public static JSONObject getInjectInfo(String checkerName, HashSet<String> maps, HashSet<String> so_maps) {
        //store maps, so_maps
        InjectDetect.maps = maps;
        // Both sets must be stored before the dlopen pass, since init_filter and
        // filterJiaGuHookFunc read them.
        InjectDetect.so_maps = so_maps;
        // Parsed once and shared by the dlopen, system and custom checks, so all three see the
        // same snapshot of the maps file.
        List<proc_maps_item> maps_list = hook_checker_get_proc_maps_list();
        JSONObject outJson = new JSONObject();
        //binder hook info
        JSONArray binderJsonArray = new JSONArray();
        JSONArray hook_funcJsonArray = new JSONArray();

        // Falls back to the "Inject" config when checkerName has none of its own.
        JSONObject localJSONConfig = ConfigChecker.getCheckerConf(checkerName);
        if (localJSONConfig == null) {
            localJSONConfig = ConfigChecker.getCheckerConf("Inject");
        }

        // Without any config no check runs and the returned object is empty.
        if (localJSONConfig == null) {
            EveriskLog.e("config is null");
            maps_list.clear();
        } else {
            try {
                JSONArray dlopenJsonArray = check_black_and_white_list(localJSONConfig, maps_list);
                // Both native checks call getJSONObject("hook"), so they run only when that key is
                // present.
                if (localJSONConfig.has("hook")) {
                    JSONArray sys_hook_array = checkSystemLibIsHooked(localJSONConfig, maps_list);
                    if (sys_hook_array.length() > 0) {
                        for (int i = 0; i < sys_hook_array.length(); i++) {
                            hook_funcJsonArray.put(sys_hook_array.get(i));
                        }
                    }
                    JSONArray custom_hook_array = checkCustomLibIsHooked(localJSONConfig, maps_list);
                    if (custom_hook_array.length() > 0) {
                        for (int i = 0; i < custom_hook_array.length(); i++) {
                            hook_funcJsonArray.put(custom_hook_array.get(i));
                        }
                    }
                }

                JSONArray hook_javaJsonArray = checkJavaIsHooked(localJSONConfig);
                JSONArray hook_javaJsonArray_user = null;
                // In offline mode a second Java scan uses the "dex" entries from the offline
                // config. It runs after the config scan and shares java_funcHS, so a method found
                // by both appears only under "java_hook".
                if (Utils.isOffLine()) {
                    JSONObject jsonObject = getFuncFromUser();
                    hook_javaJsonArray_user = checkJavaIsHooked(jsonObject);
                }
                JSONArray hook_xposedJsonArray = checkXposedHook(localJSONConfig);

                JSONArray attackFrameJsonArray = new JSONArray();
                // The Xposed result joins attack_frame only when xposedFrameWorkHook set "type",
                // which happens only when some cache entry matched.
                if (xposeFlag) {
                    JSONObject json = isXposedHooked(localJSONConfig);
                    if (json != null && json.has("type")) {
                        attackFrameJsonArray.put(json);
                    }
                    xposeFlag = false;
                }
                if (fridaFlag) {
                }
                if (substraceFlag) {
                }
                JSONArray injectDexArray = Utils.filterPackageNameFromPath(mapsHashSet);
                int mPmHash = 0;
                int sPackageManagerHash = 0;
                String className = null;
                PackageManager pm = Agent.getContext().getPackageManager();

                // Reads the package manager's private mPM field. If that field is not declared on
                // the runtime class, className stays null and the binder check takes the "not
                // Proxy" branch.
                Object mPM = getClassFieldValue(pm, "mPM");
                if (mPM != null) {
                    //获取mPM的类名
                    className = mPM.getClass().getName();
                    //获取原始mPMhashCode
                    mPmHash = mPM.hashCode();
                }

                //获取hook的sPackageManager
                Object sPackageManager = ServiceProxyManager.getInstance().getServiceProxyObject("sPackageManager");

                if (sPackageManager != null)
                    //sPackageManager的原始hashCode
                    sPackageManagerHash = sPackageManager.hashCode();
                EveriskLog.i("binderCheck: is check");

                // A binder that is not the stock stub proxy is reported when no sPackageManager
                // object was saved, or when the saved object's hash differs from mPM's. The same
                // object gives equal hashes and is not reported.
                if (className != null && !className.equals("android.content.pm.IPackageManager$Stub$Proxy")) {
                    //hashCode不一致，欺诈
                    if (sPackageManager == null || sPackageManagerHash != mPmHash) {
                        EveriskLog.i("binderCheck: class is Proxy");
                        // class_proxy stops the same proxy class name from being reported again on
                        // later scans.
                        if (!class_proxy.contains(className)) {
                            class_proxy.add(className);
                            JSONObject json = new JSONObject();
                            json.put("class_name", "android.content.pm.PackageManager");
                            json.put("proxy_class", className);
                            binderJsonArray.put(json);
                        }
                    }
                } else {
                    EveriskLog.i("binderCheck: class not Proxy");
                }

                JSONArray hookJsonArray = new JSONArray();

                // Each non-empty result group becomes one {"type", ...} object in the "hook"
                // array, in this order: chook, java_hook, java_hook_user, dex_inject, xpose.
                if (hook_funcJsonArray.length() > 0) {
                    JSONObject json = new JSONObject();
                    json.put("type", "chook");
                    json.put("hook_function", hook_funcJsonArray);
                    hookJsonArray.put(json);
                }

                if (hook_javaJsonArray.length() > 0) {
                    JSONObject json = new JSONObject();
                    json.put("type", "java_hook");
                    json.put("hook_function", hook_javaJsonArray);
                    hookJsonArray.put(json);
                }

                if (hook_javaJsonArray_user != null && hook_javaJsonArray_user.length() > 0) {
                    JSONObject json = new JSONObject();
                    json.put("type", "java_hook_user");
                    json.put("hook_function", hook_javaJsonArray_user);
                    hookJsonArray.put(json);
                }

                if (injectDexArray != null && injectDexArray.length() > 0) {
                    // The dex list is emitted only when its text differs from the last emitted
                    // list, so the same list on the next scan is suppressed.
                    if (injectDexCache == null || !injectDexArray.toString().equals(injectDexCache)) {
                        JSONObject json = new JSONObject();
                        json.put("type", "dex_inject");
                        json.put("list", injectDexArray);
                        injectDexCache = injectDexArray.toString();
                        hookJsonArray.put(json);
                    }
                }

                if (hook_xposedJsonArray.length() > 0) {
                    JSONObject json = new JSONObject();
                    json.put("type", "xpose");
                    json.put("hook_function", hook_xposedJsonArray);
                    hookJsonArray.put(json);
                }

                // Top-level keys are added only when their arrays are non-empty, so a scan that
                // finds nothing returns "{}".
                if (dlopenJsonArray.length() > 0) {
                    outJson.put("dlopen", dlopenJsonArray);
                }

                if (attackFrameJsonArray.length() > 0) {
                    outJson.put("attack_frame", attackFrameJsonArray);
                }

                if (hookJsonArray.length() > 0) {
                    outJson.put("hook", hookJsonArray);
                }

                if (binderJsonArray.length() > 0) {
                    outJson.put("binder", binderJsonArray);
                }


            } catch (JSONException e) {
                // On a JSON error, outJson keeps only the keys already put into it before the
                // failure.
                e.printStackTrace();
            }
        }
        return outJson;
    }
    /**
     * Text of the dex injection list last placed in the output; it is null until the first one is
     * emitted.
     */
    private static String injectDexCache = null;

    private static JSONObject getFuncFromUser() {
        // Builds {"dex": [...]} from the offline "inject" config so checkJavaIsHooked can read it
        // like the main config. A missing or empty array becomes an empty array, and any exception
        // is swallowed.
        JSONObject j = new JSONObject();
        JSONArray dex = new JSONArray();
        try {
            JSONObject inject_offlineConfig = OfflineCheckerConf.getInstance().getOfflineCheckerConf("inject");
            if (inject_offlineConfig != null) {
                JSONArray dexInConfig = inject_offlineConfig.optJSONArray("dex");
                if (dexInConfig != null && dexInConfig.length() > 0) {
                    dex = dexInConfig;
                }
            }
            j.put("dex", dex);
        } catch (Exception e) {
        }
        return j;
    }

    public static HashMap<String, HashMap<String, ?>> xposedFrameWorkHook(JSONArray argsConf, JSONObject jsonObject) {
        // Reads the three static caches of the Xposed helper class by reflection and keeps the
        // entries isHooked selects. Matched keys go into jsonObject under field_cache,
        // method_cache and constructor_cache, and the matched entries go into the returned map
        // under the key constants. When the helper class cannot be loaded or any reflection step
        // fails, the exception is logged and whatever was filled so far is returned.
        HashMap<String, Field> fieldCache = null;
        HashMap<String, Method> methodCache = null;
        HashMap<String, Constructor<?>> constructorCache = null;
        HashMap<String, HashMap<String, ?>> output = new HashMap<>();
        boolean hookFound = false;
        try {
            Class<?> clazz = ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedHelpers");
            Field fieldCacheField = clazz.getDeclaredField("fieldCache");//XposedHelpers可以直接通过反射获取
            // setAccessible is needed because the cache fields are not otherwise readable here;
            // get(null) works because they are static.
            if (!fieldCacheField.isAccessible()) {
                fieldCacheField.setAccessible(true);
            }
            fieldCache = (HashMap<String, Field>) fieldCacheField.get(null);

            Field methodCacheField = clazz.getDeclaredField("methodCache");
            if (!methodCacheField.isAccessible()) {
                methodCacheField.setAccessible(true);
            }
            methodCache = (HashMap<String, Method>) methodCacheField.get(null);

            Field constructorCacheField = clazz.getDeclaredField("constructorCache");
            if (!constructorCacheField.isAccessible()) {
                constructorCacheField.setAccessible(true);
            }
            constructorCache = (HashMap<String, Constructor<?>>) constructorCacheField.get(null);

            if (fieldCache != null && !fieldCache.isEmpty()) {
                HashMap<String, ?> fields = isHooked(fieldCache, argsConf);
                if (fields != null && !fields.isEmpty()) {
                    JSONArray fieldArr = new JSONArray();
                    for (Map.Entry<String, ?> iter : fields.entrySet()) {
                        fieldArr.put(iter.getKey());
                        hookFound = true;
                    }
                    jsonObject.put("field_cache", fieldArr);
                    output.put(fieldsHook, fields);
                }
            }
            if (methodCache != null && !methodCache.isEmpty()) {
                HashMap<String, ?> methods = isHooked(methodCache, argsConf);
                if (methods != null && !methods.isEmpty()) {
                    JSONArray methodsArr = new JSONArray();
                    for (Map.Entry<String, ?> iter : methods.entrySet()) {
                        methodsArr.put(iter.getKey());
                        hookFound = true;
                    }
                    jsonObject.put("method_cache", methodsArr);
                    output.put(methodsHook, methods);
                }
            }
            if (constructorCache != null && !constructorCache.isEmpty()) {
                HashMap<String, ?> constructors = isHooked(constructorCache, argsConf);
                if (constructors != null && !constructors.isEmpty()) {
                    JSONArray constructorsArr = new JSONArray();
                    for (Map.Entry<String, ?> iter : constructors.entrySet()) {
                        constructorsArr.put(iter.getKey());
                        hookFound = true;
                    }
                    jsonObject.put("constructor_cache", constructorsArr);
                    output.put(constructorsHook, constructors);
                }
            }
            // "type" is written only when at least one cache produced a match; isXposedHooked's
            // caller tests for this key.
            if (hookFound) {
                jsonObject.put("type", xposedType);
            }
        } catch (Exception e) {
            EveriskLog.d("===========xposed not install into this phone.");
        }
        return output;
    }

    private static HashMap<String, ?> isHooked(HashMap<String, ?> caches, JSONArray args) {
        // Selects cache entries to report and returns them keyed by the original, non-lowercased
        // key. Some entries are taken without consulting the rules: keys containing EveriskKey,
        // keys starting with the app's package name, and keys whose class isAppHook finds outside
        // the boot loader. All other entries are taken only when a config rule matches.
        HashMap<String, Object> hookedEntries = new HashMap<>();
        for (Map.Entry<String, ?> iter : caches.entrySet()) {
            String key = iter.getKey();
            boolean hook = isAppHook(key);

            // Keys are lowercased before matching, so a rule can match only through lowercase
            // text.
            key = key.toLowerCase(Locale.ROOT);
            String packName = Agent.getContext().getPackageName();
            // Example: key "android.telephony.TelephonyManager#getDeviceId()" lowercases to
            // "android.telephony.telephonymanager#getdeviceid()". The rule class
            // "telephonymanager" with func "getdeviceid" builds ".telephonymanager#getdeviceid("
            // and matches.
            if (!key.contains(EveriskKey) && !key.startsWith(packName) && !hook) {
                for (int i = 0; args != null && i < args.length(); i++) {
                    try {
                        JSONObject arg = args.getJSONObject(i);
                        String patern = null;
                        String funcName = null;
                        String className = null;

                        if (arg.has("patern")) {
                            patern = arg.getString("patern");
                        }

                        if (arg.has("func_name")) {
                            funcName = arg.getString("func_name");
                        }

                        if (arg.has("class_name")) {
                            className = arg.getString("class_name");
                        }

                        if (patern != null && patern.length() > 0) {
                            if (key.contains(patern)) {
                                hookedEntries.put(iter.getKey(), iter.getValue());
                                // After a match the loop moves on to the next rule, not the next
                                // key; later matches only overwrite the same map entry.
                                continue;
                            }
                        }

                        if (className != null
                                && className.length() > 0
                                && funcName != null
                                && funcName.length() > 0) {
                            // The leading "." and trailing "(" make the test match whole class and
                            // method name parts; for example, class "Manager" does not match
                            // inside ".telephonymanager#".
                            if (key.contains("." + className + "#" + funcName + "(")) {
                                hookedEntries.put(iter.getKey(), iter.getValue());
                                continue;
                            }
                        }

                        if (className != null
                                && className.length() > 0
                                && (funcName == null || funcName.length() == 0)) {
                            if (key.contains("." + className + "#")) {
                                hookedEntries.put(iter.getKey(), iter.getValue());
                                continue;
                            }
                        }

                        if ((className == null || className.length() == 0)
                                && funcName != null
                                && funcName.length() > 0) {
                            if (key.contains("#" + funcName + "(")) {
                                hookedEntries.put(iter.getKey(), iter.getValue());
                                continue;
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed rule stops rule checking for the current key only; the next
                        // key starts again from the first rule.
                        break;
                    }
                }
            } else {
                hookedEntries.put(iter.getKey(), iter.getValue());
            }
        }
        return hookedEntries;
    }

    private static boolean isAppHook(String key) {
        boolean hook = false;
        // The class name is the text before the first "#". If the class cannot be found, the
        // method returns false and the entry falls back to rule matching.
        String className = key.split("#")[0];
        try {
            Class clazz = Class.forName(className);
            // The test is on the loader's toString prefix, so any class loaded by a loader other
            // than the boot loader counts as an app-side hook target.
            if (clazz != null && !clazz.getClassLoader().toString().startsWith("java.lang.BootClassLoader")) {
                hook = true;
            }
        } catch (ClassNotFoundException e) {
        }
        return hook;
    }

    private static JSONObject isXposedHooked(JSONObject localJSONConfig) {
        try {
            // Always returns the json object, possibly empty, unless an exception escapes. Without
            // an "xposed.hook" array, null rules are passed, and isHooked then selects only the
            // entries it takes regardless of rules.
            JSONObject json = new JSONObject();
            JSONObject xposedConf;
            if (localJSONConfig.has("xposed")) {
                xposedConf = localJSONConfig.getJSONObject("xposed");
            } else {
                xposedConf = new JSONObject();
            }

            JSONArray hookArr = xposedConf.has("hook") ? xposedConf.getJSONArray("hook") : null;
            xposedFrameWorkHook(hookArr, json);
            return json;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static void fridaFrameWorkHook(String args) {
    }

    /**
     * 通过反射获取对象里指定字段的值(包括 private 字段)
     */
    public static Object getClassFieldValue(Object obj, String fieldName) {
        // 获取整个类
        Class clazz = obj.getClass();
        // Only fields declared on obj's own runtime class are found, not inherited ones, and obj
        // must be non-null. A missing field or failed access is logged and yields null.
        try {
            // 获取属性
            Field field = clazz.getDeclaredField(fieldName);
            // 去除安全检查(如果访问的成员是 private 的,则必须有这一句话,否则虽然不会报错,但会取不出值)
            field.setAccessible(true);
            // 调用属性的 get 方法取出值
            return field.get(obj);
        } catch (NoSuchFieldException e) {
            //如果没有这个字段,输出日志
            EveriskLog.i("NoSuchField" + fieldName + "errors");
        } catch (IllegalAccessException e) {
            EveriskLog.i("call private Field" + fieldName + "errors");
        }
        return null;
    }

    /**
     * Reads "everisk_inject.conf" from the root of external storage into jsonConfig. It uses "{}"
     * when storage is not mounted, the file is absent, reading fails or the text is empty, and
     * returns an empty object when parsing fails.
     */
    private static JSONObject getConfig() {
        // Cleared first, so text from an earlier call is not appended to.
        jsonConfig = "";
        boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            File sd = Environment.getExternalStorageDirectory();
            String path = sd.getPath() + "/everisk_inject.conf";
            File file = new File(path);
            if (file.exists()) {
                try {
                    BufferedReader bufReader = null;
                    String line = null;
                    bufReader = new BufferedReader(new FileReader(path));
                    while ((line = bufReader.readLine()) != null) {
                        // Lines are joined without newlines; JSON treats newlines between tokens
                        // only as whitespace, so structure is kept.
                        jsonConfig += line;
                    }
                    bufReader.close();
                } catch (IOException e) {
                    jsonConfig = "{}";
                    e.printStackTrace();
                }
            }
        }
        if (jsonConfig.length() == 0) {
            jsonConfig = "{}";
        }
        JSONObject object = null;
        try {
            object = new JSONObject(jsonConfig);
        } catch (JSONException e) {
            e.printStackTrace();
            object = new JSONObject();
        }

        return object;
    }
}
