/*
 * Compresses strings for transport with deflate and Base64, and reverses it, under a global on/off
 * switch. compress(String) turns text into bytes, deflates them at a level taken from
 * defaultCompressionLevel or, when that is 0, from the input size, and Base64-encodes the result
 * without line breaks; decompress(String) decodes, inflates and rebuilds the text. Both directions
 * read the static compressEnabled flag, which loadConfigure sets from the "compression" config
 * item and test leaves false, so the flag must match at both ends. close is a null-tolerant helper
 * for any Closeable.
 */
package com.misarel.everisk.util;

import android.util.Base64;

import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.util.io.output.ByteArrayOutputStream;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import org.json.JSONObject;

public class SysHelper {
	//compress
	public static boolean compressEnabled =  true;
	
	public static int minCompressionLevel = Deflater.BEST_SPEED;
	public static int normalCompressionLevel = 5;
	public static int maxCompressionLevel = Deflater.BEST_COMPRESSION;
	
	/**
	 * Bounds are inclusive: 1024 bytes gets level 1, 1025 through 10240 bytes get level 5, and
	 * anything larger gets level 9.
	 */
	public static int thresholdOfMinDataSize = 1024;
	public static int thresholdOfNormalDataSize = 10*1024;
	
	public static Set<String> sizeSample = new HashSet<String>();
	public static int defaultCompressionLevel = 0; // 1-9, 0 picks the level from the input size
	
	/**
	 * Null is ignored, and any close failure is logged and swallowed, so callers never see an
	 * exception from here.
	 */
	public static void close(Closeable in) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				EveriskLog.e("closeInputStream->Error");
			}
		}
	}
	
	protected static byte[] compress(byte[] src) {
		return deflateCompress(src);
	}
	
	public static String compress(String src) {
		String result = src;
		if (compressEnabled) {
			// Text is encoded here and decoded in decompress with the platform default charset, so
			// both sides must share it.
			byte[] compress = compress(src.getBytes());
			result = compress == null ? null : Base64.encodeToString(compress, Base64.NO_WRAP);
		}
		return result;
	}
	
	protected static byte[] decompress(byte[] src) {
		return deflateDecompress(src);
	}
	
	/**
	 * Sender and receiver must agree on compressEnabled: when false the string is returned
	 * untouched, when true it must be Base64 of deflate data, else null is returned.
	 */
	public static String decompress(String src) {
		if (!compressEnabled) {
			return src;
		}
		byte[] plain = decompress(Base64.decode(src, Base64.NO_WRAP));
		return plain == null ? null : new String(plain);
	}
	
	private static byte[] deflateCompress(byte[] uncompressedData) {
		// Starts as an empty array so that an IOException below yields empty output rather than
		// null; only null input gives null.
		byte[] result = new byte[]{};
		if (uncompressedData == null) {
			result = null;
		}
		else {
			try {
				// Example: with defaultCompressionLevel 0, a 5000-byte input is above 1024 but
				// within 10240, so it gets level 5.
				int level = SysHelper.defaultCompressionLevel;
				
				// a level that is set is used as is
				if (level != 0) {
				}
				// else the compression level is picked from the input size
				else if(uncompressedData.length <= thresholdOfMinDataSize) {
					level = minCompressionLevel;
				}
				else if (uncompressedData.length <= thresholdOfNormalDataSize) {
					level = normalCompressionLevel;
				}
				else {
					level = maxCompressionLevel;
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream(uncompressedData.length);
				Deflater deflater = new Deflater(level);
				DeflaterOutputStream compressor = new DeflaterOutputStream(bos,deflater);
				compressor.write(uncompressedData);
				// Closing the stream finishes the deflate data; reading bos before this would
				// return truncated output.
				compressor.close();
				// The Deflater was supplied by the caller, so closing the stream does not release
				// it; end frees its native memory.
				deflater.end();
				result = bos.toByteArray();
				bos.close();
			} catch (IOException e) {
				EveriskLog.d(e.getMessage());
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * A null argument throws at the length read below. Corrupt or truncated data gives null.
	 */
	private static byte[] deflateDecompress(byte[] compressedData) {
		Inflater inflater = new Inflater();
		java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream(compressedData.length);
		try {
			byte[] buffer = new byte[1024];
			inflater.setInput(compressedData);
			// Inflates in 1 KB chunks until the end marker is reached; zero output while more
			// input is still wanted means the data stopped early, so null is returned.
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				if (count == 0 && inflater.needsInput()) {
					return null;
				}
				outputStream.write(buffer, 0, count);
			}
			compressedData = outputStream.toByteArray();
		} catch (DataFormatException e) {
			e.printStackTrace();
			compressedData = null;
		} finally {
			// Also runs on the early null return, so the Inflater's native memory is released on
			// every path.
			try {
				outputStream.close();
				inflater.end();
			} catch (Exception e) {
			}
		}
		return compressedData;
	}

	/**
	 * compressEnabled changes only when the item exists and has "enable"; a value getBoolean
	 * rejects is logged and the old flag is kept. The finally log prints the whole item, or null.
	 */
	public static void loadConfigure() {
		JSONObject jsb = ConfigChecker.getInfraItem("compression");
		
		try {
			if (jsb != null) {
				if (jsb.has("enable")) {
					compressEnabled = jsb.getBoolean("enable");
				}
			}
		} catch (Exception e) {
			EveriskLog.d(e.toString());
		} finally {
			EveriskLog.d("compression enabled: " + jsb);
		}
	}
	
	public static void test() {
		String t = "H4sIAAAAAAAAE5WRwY7TMBCG7/sUKGe2tT32eJw3QOLAhRNC0dgeL0FtEyVpQUK8O262KrsVLEtunv//Zv6Z/Lh7U79mn12XhkPpH5q2KSqB1aAAsgZ0HNAAAQVFNiYTdPP2N8TTHu39ibhymQsAxORTJHAGBKhQgCSJsk7kn3L7fpwrEkpl0GTlFbvsfB0ZIllh64Mgx1sEbYV8yphIleBtSg68IKQYtFUVdTo+y/edsFshVME4y6QZgjcxgJQshkUJiaLEN0sJx75SOlnRtq4fXBZiY7MNMSAzO9TO4h+o+5M/HyOIwmhZV39CQl8MOclRtCeb0fqbkOstsG6WUylc749FTPEYbBJRTNmop8RXPp2HWBGIkLGqFHVxgetbSzRGKORyXerd/HGWD7vjQ394z/PStMt0lIuWh2+H3cC5O067pv20Flfhy7KM7Xarvdlo3Giz8dCSUmo7ro22l+YvefV/eM3Vu1o/X+LF49wfZJ7/HU8r26Ih9eIsrdxrTPhoepbkOGZepFv6vXTzrk/StHCR5oWnpRunYRympR8OTavrodRz8G9y6k4yNa2ly/v8bx9L+uqZZVfOtXml4aZxWrpzwxW4+/kLBydbM9MDAAA=H4sIAAAAAAAAE5WRwY7TMBCG7/sUKGe2tT32eJw3QOLAhRNC0dgeL0FtEyVpQUK8O262KrsVLEtunv//Zv6Z/Lh7U79mn12XhkPpH5q2KSqB1aAAsgZ0HNAAAQVFNiYTdPP2N8TTHu39ibhymQsAxORTJHAGBKhQgCSJsk7kn3L7fpwrEkpl0GTlFbvsfB0ZIllh64Mgx1sEbYV8yphIleBtSg68IKQYtFUVdTo+y/edsFshVME4y6QZgjcxgJQshkUJiaLEN0sJx75SOlnRtq4fXBZiY7MNMSAzO9TO4h+o+5M/HyOIwmhZV39CQl8MOclRtCeb0fqbkOstsG6WUylc749FTPEYbBJRTNmop8RXPp2HWBGIkLGqFHVxgetbSzRGKORyXerd/HGWD7vjQ394z/PStMt0lIuWh2+H3cC5O067pv20Flfhy7KM7Xarvdlo3Giz8dCSUmo7ro22l+YvefV/eM3Vu1o/X+LF49wfZJ7/HU8r26Ih9eIsrdxrTPhoepbkOGZepFv6vXTzrk/StHCR5oWnpRunYRympR8OTavrodRz8G9y6k4yNa2ly/v8bx9L+uqZZVfOtXml4aZxWrpzwxW4+/kLBydbM9MDAAA=";
		compressEnabled = true;
		// A nonzero level bypasses the size bands, so the three runs compare levels 1, 5 and 9 on
		// the same input.
		defaultCompressionLevel = 1;
		byte[] afterCompressData = compress(t.getBytes());
		EveriskLog.d(String.format(Locale.US, "[test]size1:%d, size2:%d, level:1", t.getBytes().length, afterCompressData.length));
		defaultCompressionLevel = 5;
		afterCompressData = compress(t.getBytes());
		EveriskLog.d(String.format(Locale.US, "[test]size1:%d, size2:%d, level:5", t.getBytes().length, afterCompressData.length));
		defaultCompressionLevel = 9;
		afterCompressData = compress(t.getBytes());
		EveriskLog.d(String.format(Locale.US, "[test]size1:%d, size2:%d, level:9", t.getBytes().length, afterCompressData.length));
		
		EveriskLog.d(String.format(Locale.US, "[test] byte length:%d, string length:%d", afterCompressData.length, afterCompressData.toString().length()));
		EveriskLog.d("==========>");
		EveriskLog.d(afterCompressData.toString());
		
		// Leaves compression off whatever it was before, so later string calls pass text through
		// unchanged until loadConfigure or another assignment turns it back on.
		compressEnabled = false;

	}
}
