/*
 * Each reader opens the file as UTF-8 through a BufferedReader and closes it in finally, whether
 * the read succeeds or fails. Any exception is logged and turned into null.
 */
package com.misarel.everisk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Whole-file reads in UTF-8. Errors are logged and give null, never a checked exception.
 */
public class IO {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static List<String> readLines(File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
			List<String> lines = new ArrayList<String>();
			String line;
			// readLine strips "\n", "\r\n" or "\r", so an empty file gives an empty list rather
			// than null.
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			return lines;
		} catch (Exception e) {
			EveriskLog.e("IO.readLines " + file + " failed: " + e);
		} finally {
			SysHelper.close(reader);
		}
		// Null only follows an exception, so callers can tell a failed read from an empty file.
		return null;
	}

	public static String readContentAsString(File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
			StringBuilder content = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			// Reads in 4096-char chunks and keeps line endings as they are; an empty file gives
			// "".
			while ((n = reader.read(buf)) != -1) {
				content.append(buf, 0, n);
			}
			return content.toString();
		} catch (Exception e) {
			EveriskLog.e("IO.readContentAsString " + file + " failed: " + e);
		} finally {
			SysHelper.close(reader);
		}
		return null;
	}
}
