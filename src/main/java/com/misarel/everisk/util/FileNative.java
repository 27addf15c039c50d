/*
 * Checks whether files exist through SysCall.exist. The array overload calls the single-path check
 * once per path and counts the paths that are found.
 */
package com.misarel.everisk.util;

/**
 *
 *         检测文件是否存在
 */
public class FileNative {

	public static boolean checkForRoot(String filePath) {
		boolean isExist = false;
		try {
			// Any Throwable from the lookup is caught and logged, so the method returns false.
			if (!SysCall.exist(filePath)) {
				return isExist;
			} else {
				isExist = true;
				EveriskLog.d("FileNative.checkForRoot() filePath " + filePath + " exists");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			EveriskLog.e("FileNative.checkForRoot()->Error#" + e.toString());
		}
		return isExist;
	}

	public static int checkForRoot(String[] arrFilePath) {
		int result = 0;
		try {
			for (String path : arrFilePath) {
				if (checkForRoot(path)) {
					++result;
				}
			}
		} catch (Throwable e) {
			// A failure here, for example a null array, ends the loop, and the count gathered so
			// far is returned.
			EveriskLog.e("FileNative.checkForRoot()->Error#" + e.getMessage());
		}
		return result;
	}
}
