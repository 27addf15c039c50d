/*
 * Checks a policy list of package names against the apps seen running and, for each match, reads
 * the signing certificates of the installed APK and adds one JSON item per certificate. apkCheck
 * drives the flow: getRunningApp supplies a text buffer, which is ps output below API 23 and
 * usage-stats package names from the last 60 seconds otherwise. Each policy entry's app_package is
 * matched against that buffer. On API 23 and higher, a match is reported only when its last-use
 * time differs from the one saved by an earlier call. mapLastTimeStamp is refilled on each call,
 * while mapLastTimeStampSave lasts for the life of the singleton. The remaining helpers hex-encode
 * certificates, hash them with MD5 or SHA-1, and let traverseFolder compare APKs listed by ls
 * against jArray.
 */
package com.misarel.everisk.checkers.gameCheating.impl;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.misarel.everisk.Agent;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkChecker {

	/**
	 * Created lazily by getInstance; the synchronized getter ensures only one instance is built
	 * even when several threads call it at once.
	 */
	private static ApkChecker instance = null;

	public static synchronized ApkChecker getInstance() {
		if (null == instance) {
			instance = new ApkChecker();
		}
		return instance;
	}

	/**
	 * Build.VERSION.SDK is a string, so it is parsed to pick the mode; the two timestamp maps are
	 * allocated only on API 23 and higher, so any code touching them must check isUnderAndroid6_0
	 * first.
	 */
	private ApkChecker() {
		int sdk = java.lang.Integer.parseInt(android.os.Build.VERSION.SDK);

		if (sdk < android.os.Build.VERSION_CODES.M) {
			this.isUnderAndroid6_0 = true;
		} else {
			this.isUnderAndroid6_0 = false;
			this.mapLastTimeStamp = new HashMap<>();

			this.mapLastTimeStampSave = new HashMap<>();
		}
	}

	/**
	 * True when the API level is below 23, which selects the ps-based process listing over usage
	 * stats.
	 */
	private boolean isUnderAndroid6_0;

	/**
	 * Policy entries scanned by traverseFolder, each read for app_package and app_md5; it must be
	 * non-null whenever ls returns output, because length() is called on it.
	 */
	JSONArray jArray;

	/**
	 * Last-use time per package from the latest getTopApp query; apkCheck fills it and clears it
	 * at the end of each call.
	 */
	private Map<String, Long> mapLastTimeStamp = null;

	/**
	 * Last-use time already seen for each package, kept across apkCheck calls so that an app not
	 * used again since the previous check is not reported twice.
	 */
	private Map<String, Long> mapLastTimeStampSave = null;

	/**
	 * Collects packages whose last use falls within the past 60 seconds and records each one's
	 * last-use time in mapLastTimeStamp. Each name is appended on a line of its own, so apkCheck
	 * matches whole names only.
	 */
	private StringBuffer getTopApp(Context context) {
		StringBuffer ret = new StringBuffer();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

			UsageStatsManager usageStatsManager = (UsageStatsManager) context
					.getSystemService("usagestats");
			if (usageStatsManager != null) {
				long now = System.currentTimeMillis();

				List<UsageStats> stats = usageStatsManager.queryUsageStats(
						UsageStatsManager.INTERVAL_BEST, now - 1000 * 60, now);

				EveriskLog.i("Running app number in last 60 seconds : "
						+ stats.size());

				if (stats != null && !stats.isEmpty()) {
					for (int i = 0; i < stats.size(); i++) {
						String pkgName = stats.get(i).getPackageName();

						long lastTime = stats.get(i).getLastTimeStamp();

						// Usage buckets can span more than the window, so the last-use time is
						// checked itself: with now = 100000 and lastTime = 30000, the difference
						// 70000 is not below 60000 and the package is skipped.
						if (now - lastTime < 1000 * 60) {
							ret.append(pkgName).append('\n');

							// This map is allocated only on API 23 and higher, which is the only
							// path that calls getTopApp.
							this.mapLastTimeStamp.put(pkgName, stats.get(i)
									.getLastTimeStamp());
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Returns the text apkCheck searches for package names; both branches assign a fresh buffer,
	 * so the result is never null.
	 */
	private StringBuffer getRunningApp() {

		StringBuffer ret = null;

		String osVerInfo = "Product Model: " + android.os.Build.MODEL + ", "
				+ android.os.Build.VERSION.SDK + ", "
				+ android.os.Build.VERSION.RELEASE;

		EveriskLog.d("Os version info: " + osVerInfo);

		// Below API 23 the outputs of "ps" and "ps -ef" are appended into one buffer and matched
		// by the process name that ends each line.
		if (this.isUnderAndroid6_0) {
			EveriskLog.d("Under Android 6.0");

			ret = new StringBuffer();
			ret.append(Utils.execCmd("ps"));

			ret.append(Utils.execCmd("ps -ef"));
		} else {
			EveriskLog.d("Android 6.0 or higher");

			ret = getTopApp(Agent.getContext());
		}

		return ret;
	}

	public JSONArray apkCheck(CheatingDetect cd,
			JSONArray game_cheating_policy_array) {
		JSONArray ret = null;

		// A null result means nothing to report; the same value is returned later when nothing
		// matches.
		if(cd==null)return ret;
		
		if (game_cheating_policy_array == null
				|| game_cheating_policy_array.length() == 0) {
			return ret;
		}

		ret = new JSONArray();

		StringBuffer runningApp = this.getRunningApp();

		if (runningApp != null && runningApp.length() != 0) {
			// Set by the NameNotFoundException handler so that the same policy index is processed
			// again, this time reported without reading a signature.
			boolean apkHidden = false;

			for (int i = 0; i < game_cheating_policy_array.length(); ++i) {
				try {
					JSONObject json = game_cheating_policy_array
							.getJSONObject(i);
					String pkgName = json.getString("app_package");
					
					String app_md5 = json.getString("app_md5");

					// Hidden branch: the package matched the running list but the package manager
					// could not find it, so the item carries only the policy fields and process
					// details.
					if (apkHidden) {
						EveriskLog.d("apkHiden: " + pkgName);
						EveriskLog.d("Game cheating APK: " + pkgName);

						JSONObject jsonItem = new JSONObject();

						String pid = Utils.getOtherPid(pkgName);

						jsonItem.put("app_package", pkgName);
						jsonItem.put("app_md5", app_md5);
						// A missing or null id or app_name aborts the whole check with null,
						// discarding items already gathered.
						if (json.has("id")) {
							String id = json.getString("id");
							if (id!=null) {
								jsonItem.put("policy", id);
							}
							else {
								EveriskLog.d("Conf json error");
								return null;
							}
						} else {
							EveriskLog.d("Conf json error");
							return null;
						}
						if(json.has("app_name")) {
							String app_name=json.getString("app_name");
							if(app_name!=null) {
								jsonItem.put("app_name", app_name);
								//check for plugin flag
								if(cd.gcc.pluginNameSet.contains(app_name)==false) {
									cd.gcc.flagNewPlugin=true;
									cd.gcc.pluginNameSet.add(app_name);
								}
							}
							else {
								EveriskLog.d("Conf json error");
								return null;
							}
						}
						else {
							EveriskLog.d("Conf json error");
							return null;
						}
						jsonItem.put("pid", pid == null ? "" : pid);
						jsonItem.put("pname", Utils.getOtherPname(pid));
						jsonItem.put("uname", Utils.getOtherUname(pkgName));

						ret.put(jsonItem);

						apkHidden = false;
					} else if (!Pattern.compile("(?m)(^|\\s)" + Pattern.quote(pkgName) + "(:\\S*)?$").matcher(runningApp).find()) {
						EveriskLog.d(pkgName + " not in runningApp list");
					} else {

						// Below API 23 there are no timestamps, so any match goes straight to
						// signature reading.
						if (!this.isUnderAndroid6_0) {
							if (this.mapLastTimeStamp.containsKey(pkgName)) {
								long lastTimeStamp = this.mapLastTimeStamp
										.get(pkgName);

								// A first sighting only stores the time and skips reporting.
								// Example: call 1 sees 5000 and saves it with no report, call 2
								// sees 5000 and skips, call 3 sees 9000, saves it and reports.
								if (!this.mapLastTimeStampSave
										.containsKey(pkgName)) {
									EveriskLog
											.d("!mapLastTimeStampSave.containsKey(\""
													+ pkgName + "\")");

									this.mapLastTimeStampSave.put(pkgName,
											lastTimeStamp);

									continue;
								}

								long lastTimeStampSave = this.mapLastTimeStampSave
										.get(pkgName);

								if (lastTimeStampSave == lastTimeStamp) {
									EveriskLog
											.d("lastTimeStampSave(lastTimeStamp): "
													+ lastTimeStamp);

									continue;
								}

								EveriskLog.d(pkgName + " lastTimeStampSave: "
										+ lastTimeStamp);

								this.mapLastTimeStampSave.put(pkgName,
										lastTimeStamp);
							} else {
								EveriskLog
										.e("Error: !mapLastTimeStamp.containsKey(\""
												+ pkgName + "\")");

								continue;
							}
						}

						// Throws NameNotFoundException when the package is not visible to this
						// app; the handler below turns that into the hidden retry.
						ApplicationInfo ai = Agent
								.getContext()
								.getPackageManager()
								.getApplicationInfo(pkgName, 0);

						if (ai != null) {
							File file = new File(ai.sourceDir);

							// An empty certificate list produces no items for this entry.
							List<String> ls = getSignaturesFromApk(file);

							for (String s : ls) {
								EveriskLog.d("sig: " + s);

								// The digest is only logged; the item carries the policy's
								// app_md5.
								String md5 = strToMD5(s);

								EveriskLog.d("md5: " + md5);

								EveriskLog.d("Game cheating APK: " + pkgName);

								JSONObject jsonItem = new JSONObject();

								String pid = Utils.getOtherPid(pkgName);

								jsonItem.put("app_package", pkgName);
								jsonItem.put("app_md5", app_md5);
								if (json.has("id")) {
									String id = json.getString("id");
									if (id!=null) {
										jsonItem.put("policy", id);
									}
									else {
										EveriskLog.d("Conf json error");
										return null;
									}
								} else {
									EveriskLog.d("Conf json error");
									return null;
								}
								if(json.has("app_name")) {
									String app_name=json.getString("app_name");
									if(app_name!=null) {
										jsonItem.put("app_name", app_name);
										//check for plugin flag
										if(cd.gcc.pluginNameSet.contains(app_name)==false) {
											cd.gcc.flagNewPlugin=true;
											cd.gcc.pluginNameSet.add(app_name);
										}
									}
									else {
										EveriskLog.d("Conf json error");
										return null;
									}
								}
								else {
									EveriskLog.d("Conf json error");
									return null;
								}
								jsonItem.put("pid", pid == null ? "" : pid);
								jsonItem.put("pname", Utils.getOtherPname(pid));
								jsonItem.put("uname", Utils.getOtherUname(pkgName));

								ret.put(jsonItem);
							}
						} else {
							EveriskLog.d("Can not find apk: " + pkgName);
						}
					}
				} catch (JSONException e) {
					EveriskLog.d("JSONException");

					e.printStackTrace();
				} catch (IOException e) {
					EveriskLog.d("IOException");

					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					EveriskLog.d("PackageManager.NameNotFoundException");

					e.printStackTrace();

					// retry the same entry as a hidden APK
					apkHidden = true;

					// Together with the loop's ++i, this brings i back to the same index;
					// apkHidden is reset once the hidden item is built, so the entry is retried
					// one time.
					i--;
					continue;
				}
			}

			runningApp.setLength(0);

			if (!this.isUnderAndroid6_0) {
				// Only mapLastTimeStamp is cleared, so the next call sees just the packages from
				// its own query while the saved times carry over.
				this.mapLastTimeStamp.clear();
			}

			// An empty result becomes null, so callers see a single "nothing found" value.
			if (ret.length() == 0) {
				ret = null;
			}
		} else {
			EveriskLog.d("No running app");

			ret = null;
		}

		return ret;
	}

	/**
	 * Returns "N/A" when the archive cannot be parsed, so callers comparing names never receive
	 * null.
	 */
	public String getPkgName(android.content.pm.PackageManager pm, String filename) {
		String pkgName = "N/A";

		PackageInfo info = pm.getPackageArchiveInfo(filename,
				android.content.pm.PackageManager.GET_ACTIVITIES);

		if (info != null) {
			pkgName = info.applicationInfo.packageName;
		}

		return pkgName;
	}

	/**
	 * Certificates come from the AndroidManifest.xml entry; any exception while reading leaves the
	 * list empty, and only opening or closing the jar throws IOException.
	 */
	public List<String> getSignaturesFromApk(File file) throws IOException {
		List<String> signatures = new ArrayList<String>();
		JarFile jarFile = new JarFile(file);
		try {
			JarEntry je = jarFile.getJarEntry("AndroidManifest.xml");
			byte[] readBuffer = new byte[8192];

			Certificate[] certs = loadCertificates(jarFile, je, readBuffer);
			if (certs != null) {
				for (Certificate c : certs) {
					String sig = toCharsString(c.getEncoded());
					signatures.add(sig);
				}
			}
		} catch (Exception e) {
		} finally {
			jarFile.close();
		}
		return signatures;
	}

	/**
	 * JarEntry.getCertificates returns null until the entry's stream has been read to its end;
	 * readBuffer serves only as scratch space and its contents are discarded.
	 */
	public Certificate[] loadCertificates(JarFile jarFile, JarEntry je,
			byte[] readBuffer) {
		try {
			InputStream is = jarFile.getInputStream(je);
			// the entry must be read fully before its certificates are available
			while (is.read(readBuffer, 0, readBuffer.length) != -1) {
			}
			is.close();
			return je != null ? je.getCertificates() : null;
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Produces lowercase hex, two characters per byte with the high nibble first: byte 0x3F gives
	 * "3f", and byte -1 gives "ff" because the masking with 0xf removes the sign bits.
	 */
	public String toCharsString(byte[] sig) {
		final int N = sig.length;
		final int N2 = N * 2;
		char[] text = new char[N2];
		for (int j = 0; j < N; j++) {
			byte v = sig[j];
			int d = (v >> 4) & 0xf;
			text[j * 2] = (char) (d >= 10 ? ('a' + d - 10) : ('0' + d));
			d = v & 0xf;
			text[j * 2 + 1] = (char) (d >= 10 ? ('a' + d - 10) : ('0' + d));
		}
		return new String(text);
	}

	/**
	 * Reverses toCharsString, and a trailing odd character is ignored: "3fa" gives one byte, 0x3F,
	 * and "ff" parses to 255, whose byteValue is -1.
	 */
	public byte[] hexString2Bytes(String src) {
		int l = src.length() / 2;
		byte[] ret = new byte[l];
		for (int i = 0; i < l; i++) {
			ret[i] = Integer.valueOf(src.substring(i * 2, i * 2 + 2), 16)
					.byteValue();
		}
		return ret;
	}

	/**
	 * Decodes the hex back to certificate bytes and hashes them with MD5; any failure returns
	 * null.
	 */
	private String strToMD5(String str) {
		InputStream inputStream = null;
		String s = null;
		try {
			inputStream = new ByteArrayInputStream(hexString2Bytes(str));
			byte[] buffer = new byte[1024];

			MessageDigest digest = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while (numRead != -1) {
				numRead = inputStream.read(buffer);
				if (numRead > 0) {
					digest.update(buffer, 0, numRead);
				}
			}
			byte[] md5Bytes = digest.digest();
			s = convertHashToString(md5Bytes);
		} catch (Exception e) {
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			}
		}
		return s;
	}

	/**
	 * Does the same as strToMD5 but with SHA-1; traverseFolder compares its result with app_md5.
	 */
	private String strToSHA1(String str) {
		InputStream inputStream = null;
		String s = null;
		try {
			inputStream = new ByteArrayInputStream(hexString2Bytes(str));
			byte[] buffer = new byte[1024];

			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			int numRead = 0;
			while (numRead != -1) {
				numRead = inputStream.read(buffer);
				if (numRead > 0) {
					digest.update(buffer, 0, numRead);
				}
			}
			byte[] sha1Bytes = digest.digest();
			s = convertHashToString(sha1Bytes);
		} catch (Exception e) {
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			}
		}
		return s;
	}

	/**
	 * Streams the file in 1024-byte chunks; it returns null when the file cannot be opened or
	 * read.
	 */
	public String fileToSHA1(String filePath) {
		InputStream inputStream = null;
		String s = null;
		try {
			inputStream = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];

			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			int numRead = 0;
			while (numRead != -1) {
				numRead = inputStream.read(buffer);
				if (numRead > 0) {
					digest.update(buffer, 0, numRead);
				}
			}
			byte[] sha1Bytes = digest.digest();
			s = convertHashToString(sha1Bytes);
		} catch (Exception e) {
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			}
		}
		return s;
	}

	/**
	 * Adding 0x100 forces three hex digits so that substring(1) keeps the leading zero: byte 0x0A
	 * becomes "10a" and then "0a".
	 */
	private String convertHashToString(byte[] hashBytes) {
		String returnVal = "";
		for (int i = 0; i < hashBytes.length; i++) {
			returnVal += Integer
					.toString((hashBytes[i] & 0xff) + 0x100, 16).substring(1);
		}
		return returnVal.toLowerCase();
	}

	/**
	 * Each line of the listing is prefixed with "/data/app/" whatever path was passed. The first
	 * jArray entry whose app_package equals the archive's package name and whose app_md5 equals
	 * the SHA-1 of one of its certificates is returned, or null when none matches.
	 */
	public JSONObject traverseFolder(String path) throws IOException {
		JSONObject ret = null;

		// quote the path so it is passed to the shell as a single argument
		CommandExecution.CommandResult result = CommandExecution
				.execCommand("ls '" + String.valueOf(path).replace("'", "'\\''") + "'", true);

		if (result.successMsg != null) {
			String[] temp = result.successMsg.split("\n");

			for (int i = 0; i < temp.length; i++) {
				String filename = "/data/app/" + temp[i];

				String pkgName = getPkgName(Agent.getContext().getPackageManager(), filename);

				for (int j = 0; j < jArray.length(); j++) {
					try {
						JSONObject job = jArray.getJSONObject(j);

						if (pkgName.equals(job.get("app_package"))) {
							List<String> ls = getSignaturesFromApk(new File(
									filename));

							for (String s : ls) {
								EveriskLog.d("sig: " + s);

								String sha1 = strToSHA1(s);

								EveriskLog.d("sha1: " + sha1);

								if (sha1.equals(job.get("app_md5"))) {
									EveriskLog.d("Found cheating APK: "
											+ job.get("app_package"));

									return job;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Recursively walks the directory tree and only logs each folder and file, along with empty or
	 * missing paths.
	 */
	public void traverseFolder2(String path) {
		File file = new File(path);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				EveriskLog.d("文件夹是空的!");
				return;
			} else {
				for (File file2 : files) {
					if (file2.isDirectory()) {
						EveriskLog.d("文件夹:" + file2.getAbsolutePath());
						traverseFolder2(file2.getAbsolutePath());
					} else {
						EveriskLog.d("文件:" + file2.getAbsolutePath());
					}
				}
			}
		} else {
			EveriskLog.d("文件不存在!");
		}
	}
}
