package com.misarel.everisk.util;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * MD5 digests as lower-case hex.
 */
public class HashUtil {

	public static String getMD5(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(data));
		} catch (Exception e) {
			EveriskLog.e(e);
		}
		return "";
	}

	public static String computeHashMD5(String text) throws NoSuchAlgorithmException {
		return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes()));
	}

	/**
	 * MD5 of an APK's META-INF/MANIFEST.MF. The manifest lists the digest of every file in the
	 * APK, so it identifies the content without hashing the whole archive. "" on failure.
	 */
	public static String getMfMd5(String apkPath) {
		ZipFile zip = null;
		InputStream in = null;
		try {
			zip = new ZipFile(apkPath);
			ZipEntry entry = zip.getEntry("META-INF/MANIFEST.MF");
			if (entry == null) {
				return "";
			}
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = zip.getInputStream(entry);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			EveriskLog.e("getMfMd5 " + apkPath + " failed: " + e);
		} finally {
			SysHelper.close(in);
			SysHelper.close(zip);
		}
		return "";
	}

	private static String toHex(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format(Locale.US, "%02x", b & 0xff));
		}
		return sb.toString();
	}
}
