package com.misarel.everisk.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.config.OfflineCheckerConf;
import com.misarel.everisk.util.reflect.Reflect;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	public static int s_sdk_ver = Build.VERSION.SDK_INT;

	/**
	 * The last device snapshot taken by getDevInfo; empty until the first one.
	 */
	public static JSONObject deviceInfo = new JSONObject();

	/**
	 * System properties, name to value, filled by getPropInfo.
	 */
	public static Map<String, String> propInfo = Collections.synchronizedMap(new HashMap<String, String>());

	private static final String NA = "N/A";

	private static Boolean offLine = null;

	/**
	 * Offline when the loader gives an offline configuration path. Decided once, because callers
	 * such as CustomRegCallBackManager pick their listeners at class load.
	 */
	public static synchronized boolean isOffLine() {
		if (offLine == null) {
			offLine = !TextUtils.isEmpty(ReflectManager.getOfflineConfLoadPath());
		}
		return offLine;
	}

	/**
	 * A name the offline configuration lists, either a checker name (its "checker" section) or an
	 * offline protocol type (its "plot" section). Both namespaces come here.
	 */
	public static boolean isCheckerNeedStart(String name) {
		OfflineCheckerConf conf = OfflineCheckerConf.getInstance();
		return conf.getOfflineCheckerConf(name) != null || conf.getOfflineCheckerPlotConf(name) != null;
	}

	/**
	 * An offline message whose type the offline configuration does not ask for; it is not handed
	 * to the app.
	 */
	public static boolean isOffLineChecker(CheckerMsg msg) {
		return isOffLine() && !isCheckerNeedStart(msg.protolType);
	}

	/**
	 * One URL per business base URL of the loader; empty, never null, when it has none.
	 */
	public static List<String> buildUrlListFromSuffix(String suffix) {
		List<String> urls = new ArrayList<String>();
		List<String> businessUrls = ReflectManager.getBusinessUrl();
		if (businessUrls != null) {
			for (String base : businessUrls) {
				if (TextUtils.isEmpty(base)) {
					continue;
				}
				if (base.endsWith("/") && suffix.startsWith("/")) {
					base = base.substring(0, base.length() - 1);
				}
				urls.add(base + suffix);
			}
		}
		return urls;
	}

	/**
	 * Runs a command (split on white space, no shell) and returns its standard output, "" when it
	 * cannot run. Standard error is read and dropped.
	 */
	public static String execCmd(String cmd) {
		java.lang.Process p = null;
		try {
			p = Runtime.getRuntime().exec(cmd);
			final InputStream err = p.getErrorStream();
			Thread drain = new Thread(new Runnable() {
				@Override
				public void run() {
					readStream(err);
				}
			});
			drain.start();
			String out = readStream(p.getInputStream());
			p.waitFor();
			return out;
		} catch (Exception e) {
			EveriskLog.e("execCmd " + cmd + " failed: " + e);
		} finally {
			if (p != null) {
				p.destroy();
			}
		}
		return "";
	}

	private static String readStream(InputStream in) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (Exception e) {
			EveriskLog.d(e);
		} finally {
			SysHelper.close(reader);
		}
		return sb.toString();
	}

	/**
	 * Text of an asset file, null when it cannot be read.
	 */
	public static String readAssetsFile(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			EveriskLog.e("readAssetsFile " + fileName + " failed: " + e);
		} finally {
			SysHelper.close(in);
		}
		return null;
	}

	/**
	 * A device snapshot; it also becomes deviceInfo. Values that cannot be read hold the
	 * placeholders that CheckMocDev skips ("N/A", "No Permission", "exception", ...).
	 */
	public static JSONObject getDevInfo() {
		JSONObject info = new JSONObject();
		try {
			Context context = Agent.getContext();
			info.put("model", Build.MODEL);
			info.put("brand", Build.BRAND);
			info.put("manufacturer", Build.MANUFACTURER);
			info.put("os_version", Build.VERSION.RELEASE);
			info.put("cpu_abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : NA);
			String vmVersion = System.getProperty("java.vm.version");
			info.put("run_mode", vmVersion != null && vmVersion.startsWith("1") ? "dalvik" : "art");
			if (context != null) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				info.put("resolution_w", dm.widthPixels);
				info.put("resolution_h", dm.heightPixels);
				info.put("origin_cert_md5", getCertMd5(context));
				putTelephony(context, info);
			}
			info.put("mac", getPermissionSafety(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
					? getMac() : "NO ACCESS_WIFI_STATE");
			info.put("bht_mac", getBluetoothMac());
			deviceInfo = info;
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		return info;
	}

	private static String getCertMd5(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] sigs = pi.signatures;
			if (sigs != null && sigs.length > 0) {
				return HashUtil.getMD5(sigs[0].toByteArray());
			}
		} catch (Exception e) {
			EveriskLog.d(e);
			return "exception";
		}
		return NA;
	}

	/**
	 * imei is a JSON array text with one id per SIM slot.
	 */
	@SuppressWarnings("deprecation")
	private static void putTelephony(Context context, JSONObject info) throws Exception {
		if (getPermissionSafety(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			for (String key : new String[]{"imei", "imsi", "sim_serial_number", "phone_number"}) {
				info.put(key, "NO READ_PHONE_STATE");
			}
			return;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return;
		}
		JSONArray imei = new JSONArray();
		try {
			int slots = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? tm.getPhoneCount() : 1;
			for (int i = 0; i < slots; i++) {
				String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei(i) : tm.getDeviceId();
				imei.put(id == null ? NA : id);
			}
			info.put("imei", imei.toString());
		} catch (SecurityException e) {
			info.put("imei", "No Permission");
		}
		try {
			info.put("imsi", String.valueOf(tm.getSubscriberId()));
			info.put("sim_serial_number", String.valueOf(tm.getSimSerialNumber()));
			info.put("phone_number", String.valueOf(tm.getLine1Number()));
		} catch (SecurityException e) {
			info.put("imsi", "No Permission");
			info.put("sim_serial_number", "No Permission");
			info.put("phone_number", "No Permission");
		}
	}

	private static String getMac() {
		try {
			NetworkInterface nif = NetworkInterface.getByName("wlan0");
			byte[] addr = nif == null ? null : nif.getHardwareAddress();
			if (addr == null) {
				return NA;
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : addr) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "exception";
		}
	}

	private static String getBluetoothMac() {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			return adapter == null ? NA : adapter.getAddress();
		} catch (SecurityException e) {
			return "Need_BLUETOOTH_permission";
		} catch (Exception e) {
			return "exception";
		}
	}

	public static String getUdid() {
		return ReflectManager.getUdid();
	}

	/**
	 * Android P warns in a dialog when hidden APIs are used. Marks the warning as already shown
	 * in ActivityThread. Does nothing where ActivityThread does not exist.
	 */
	public static void closeAndroidPDialog() {
		try {
			Constructor<?> constructor = Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class);
			constructor.setAccessible(true);
		} catch (Throwable e) {
			EveriskLog.d(e);
		}
		try {
			if (Reflect.hasClass("android.app.ActivityThread")) {
				Object activityThread = Reflect.on("android.app.ActivityThread").call("currentActivityThread").get();
				if (activityThread != null) {
					Reflect.on(activityThread).set("mHiddenApiWarningShown", true);
				}
			}
		} catch (Throwable e) {
			EveriskLog.d(e);
		}
	}

	/**
	 * Shown on the main thread; time is a Toast duration, gravity a Gravity value.
	 */
	public static void showToast(final Context context, final String msg, final int time, final int gravity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Toast toast = Toast.makeText(context, msg, time);
					toast.setGravity(gravity, 0, 0);
					toast.show();
				} catch (Exception e) {
					EveriskLog.e(e);
				}
			}
		});
	}

	public static void sleep(float seconds) {
		try {
			Thread.sleep((long) (seconds * 1000));
		} catch (InterruptedException e) {
			EveriskLog.d(e);
		}
	}

	/**
	 * One line per process from /proc, "USER PID PPID NAME" as ps prints them; "" when /proc
	 * cannot be listed.
	 */
	public static String getAllPsInfo() {
		StringBuilder sb = new StringBuilder();
		String[] pids = new File("/proc").list();
		if (pids != null) {
			for (String pid : pids) {
				if (!TextUtils.isDigitsOnly(pid)) {
					continue;
				}
				String name = getOtherPname(pid);
				int uid = -1;
				String ppid = "0";
				List<String> status = IO.readLines(new File("/proc/" + pid + "/status"));
				if (status == null) {
					continue;
				}
				try {
					for (String line : status) {
						if (line.startsWith("Uid:")) {
							uid = Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
						} else if (line.startsWith("PPid:")) {
							ppid = line.substring(5).trim();
						} else if (name.length() == 0 && line.startsWith("Name:")) {
							name = line.substring(5).trim();
						}
					}
				} catch (NumberFormatException e) {
					EveriskLog.d(e);
				}
				sb.append(userName(uid)).append(' ').append(pid).append(' ').append(ppid).append(' ').append(name).append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * Column col of the first line that contains name (0 = user, 1 = pid); "" when none.
	 */
	public static String getPsInfoByPackageName(String[] lines, int col, String name) {
		for (String line : lines) {
			if (line.contains(name)) {
				String[] cols = line.trim().split("\\s+");
				return col < cols.length ? cols[col] : "";
			}
		}
		return "";
	}

	/**
	 * Pid of the process named pkg, null when it does not run.
	 */
	public static String getOtherPid(String pkg) {
		String[] pids = new File("/proc").list();
		if (pids != null && pkg != null) {
			for (String pid : pids) {
				if (TextUtils.isDigitsOnly(pid) && pkg.equals(getOtherPname(pid))) {
					return pid;
				}
			}
		}
		return null;
	}

	/**
	 * Process name of pid from its command line; "" when unknown.
	 */
	public static String getOtherPname(String pid) {
		if (TextUtils.isEmpty(pid)) {
			return "";
		}
		java.io.FileInputStream in = null;
		try {
			in = new java.io.FileInputStream("/proc/" + pid + "/cmdline");
			byte[] buf = new byte[512];
			int n = in.read(buf);
			int end = 0;
			while (end < n && buf[end] != 0) {
				end++;
			}
			return new String(buf, 0, end, "UTF-8").trim();
		} catch (Exception e) {
			return "";
		} finally {
			SysHelper.close(in);
		}
	}

	/**
	 * Linux user name of the package's uid ("u0_a123"), "" when it is not installed.
	 */
	public static String getOtherUname(String pkg) {
		try {
			ApplicationInfo ai = Agent.getContext().getPackageManager().getApplicationInfo(pkg, 0);
			return userName(ai.uid);
		} catch (Exception e) {
			EveriskLog.d(e);
		}
		return "";
	}

	private static String userName(int uid) {
		int appId = uid % 100000;
		if (appId >= Process.FIRST_APPLICATION_UID && appId <= Process.LAST_APPLICATION_UID) {
			return "u" + (uid / 100000) + "_a" + (appId - Process.FIRST_APPLICATION_UID);
		}
		return String.valueOf(uid);
	}

	/**
	 * Packages of other apps whose code files (apk, dex, jar, odex, vdex, oat) are mapped into
	 * this process, from paths such as /data/app/[~~x==/]pkg-y==/base.apk or /data/data/pkg/...
	 */
	public static JSONArray filterPackageNameFromPath(Set<String> paths) {
		Set<String> pkgs = new TreeSet<String>();
		String own = Agent.getAgent() == null ? null : Agent.getContext().getPackageName();
		Pattern pattern = Pattern.compile("^/data/(?:app/(?:~~[^/]+/)?([^/]+?)(?:-[^/]*)?|data/([^/]+)|user(?:_de)?/\\d+/([^/]+))/.*\\.(?:apk|dex|jar|odex|vdex|oat)$");
		for (String path : paths) {
			Matcher m = pattern.matcher(path);
			if (m.find()) {
				String pkg = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
				if (!pkg.equals(own)) {
					pkgs.add(pkg);
				}
			}
		}
		return new JSONArray(pkgs);
	}

	/**
	 * Copies every key of src into dst; a key in both takes src's value.
	 */
	public static void mergeJson(JSONObject dst, JSONObject src) {
		if (dst == null || src == null) {
			return;
		}
		try {
			for (Iterator<String> it = src.keys(); it.hasNext(); ) {
				String key = it.next();
				dst.put(key, src.get(key));
			}
		} catch (Exception e) {
			EveriskLog.e(e);
		}
	}

	public static String getAppVerName(String pkg) {
		try {
			return Agent.getContext().getPackageManager().getPackageInfo(pkg, 0).versionName;
		} catch (Exception e) {
			EveriskLog.d(e);
		}
		return "";
	}

	public static String getApkName(Context context, String pkg) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
		} catch (Exception e) {
			EveriskLog.d(e);
		}
		return "";
	}

	/**
	 * Package names that "pm list packages" prints; empty when it prints none.
	 */
	public static List<String> getInstallPackageList() {
		List<String> pkgs = new ArrayList<String>();
		for (String line : execCmd("pm list packages").split("\n")) {
			line = line.trim();
			if (line.startsWith("package:")) {
				pkgs.add(line.substring("package:".length()));
			}
		}
		return pkgs;
	}

	public static boolean containsNA(String s) {
		return s != null && s.contains(NA);
	}

	public static boolean equalsNA(String s) {
		return NA.equals(s);
	}

	/**
	 * True when regex is found in s; a null s never matches.
	 */
	public static boolean patternMatcher(String s, String regex) {
		return s != null && Pattern.compile(regex).matcher(s).find();
	}

	/**
	 * PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED; denied when it cannot be asked.
	 */
	public static int getPermissionSafety(String permission) {
		try {
			return Agent.getContext().checkPermission(permission, Process.myPid(), Process.myUid());
		} catch (Exception e) {
			EveriskLog.d(e);
		}
		return PackageManager.PERMISSION_DENIED;
	}

	/**
	 * Fills propInfo from the "[name]: [value]" lines of getprop.
	 */
	public static void getPropInfo() {
		Pattern line = Pattern.compile("^\\[(.*?)\\]: \\[(.*)\\]$");
		for (String prop : execCmd("getprop").split("\n")) {
			Matcher m = line.matcher(prop.trim());
			if (m.find()) {
				propInfo.put(m.group(1), m.group(2));
			}
		}
	}

	/**
	 * Names in a directory, null when it cannot be listed.
	 */
	public static List<String> getFileList(String dir) {
		String[] names = new File(dir).list();
		if (names == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		Collections.addAll(list, names);
		return list;
	}
}
