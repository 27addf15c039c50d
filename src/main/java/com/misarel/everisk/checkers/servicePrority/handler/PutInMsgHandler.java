package com.misarel.everisk.checkers.servicePrority.handler;

import com.misarel.everisk.checkers.servicePrority.mapping.Policy;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Set;

/**
 * Helpers shared by the hook handlers and MonitorBehavior: which calls to audit, who made them,
 * and which policy applies to that caller.
 */
public class PutInMsgHandler {

	/**
	 * Stack trace given to a blocked call's SecurityException, so that it looks like a denial
	 * coming back from the system service and hides the SDK's own frames.
	 */
	public static final StackTraceElement[] defaultStackTraceElements = new StackTraceElement[] {
			new StackTraceElement("android.os.Parcel", "createExceptionOrNull", "Parcel.java", 3057),
			new StackTraceElement("android.os.Parcel", "createException", "Parcel.java", 3041),
			new StackTraceElement("android.os.Parcel", "readException", "Parcel.java", 3024),
			new StackTraceElement("android.os.Parcel", "readException", "Parcel.java", 2966) };

	/**
	 * Frames of these packages are framework or reflection frames between the proxy and the
	 * code that called the system API.
	 */
	private static final String[] FRAMEWORK_PREFIXES = { "java.", "javax.", "jdk.", "sun.",
			"dalvik.", "libcore.", "android.", "com.android." };

	/**
	 * Rethrows what the real service threw, unwrapped from the reflection call, so the caller
	 * sees the same exception it would get without the hook.
	 */
	public static void reThrowException(Exception e) {
		Throwable t = e;
		if (e instanceof InvocationTargetException && e.getCause() != null) {
			t = e.getCause();
		}
		PutInMsgHandler.<RuntimeException>throwUnchecked(t);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable t) throws T {
		throw (T) t;
	}

	public static boolean isMonitorMethod(Set<String> methods, String methodName) {
		return methods != null && methodName != null && methods.contains(methodName);
	}

	/**
	 * The caller is the first frame after the last proxy frame that is not a framework frame,
	 * i.e. the class that called the system API, directly or through the framework.
	 */
	public static String getCallerFromStackTrace(StackTraceElement[] stackTraceElements) {
		if (stackTraceElements == null) {
			return null;
		}
		int start = 0;
		for (int i = 0; i < stackTraceElements.length; i++) {
			if (stackTraceElements[i].getClassName().contains("$Proxy")) {
				start = i + 1;
			}
		}
		for (int i = start; i < stackTraceElements.length; i++) {
			String className = stackTraceElements[i].getClassName();
			if (!isFrameworkClass(className)) {
				return className;
			}
		}
		return null;
	}

	private static boolean isFrameworkClass(String className) {
		for (String prefix : FRAMEWORK_PREFIXES) {
			if (className.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * White list entries are package or class name prefixes.
	 */
	public static boolean isInWhiteList(String caller, Set<String> whiteList) {
		if (caller == null || whiteList == null) {
			return false;
		}
		for (String white : whiteList) {
			if (white != null && white.length() > 0 && caller.startsWith(white)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The SDK name is the first level segments of the caller's class name: level 3 makes
	 * "com.a.b" of "com.a.b.c.D". A shorter name is returned whole.
	 */
	public static String getSdkName(String caller, int level) {
		if (caller == null) {
			return "";
		}
		String[] parts = caller.split("\\.");
		if (parts.length <= level) {
			return caller;
		}
		StringBuilder sb = new StringBuilder(parts[0]);
		for (int i = 1; i < level; i++) {
			sb.append('.').append(parts[i]);
		}
		return sb.toString();
	}

	/**
	 * The policy configured for the SDK; an SDK without a known policy is released.
	 */
	public static Policy getPolicy(Map<String, String> policyMap, String sdkName) {
		if (policyMap != null && sdkName != null) {
			String policy = policyMap.get(sdkName);
			for (Policy p : Policy.values()) {
				if (p.toString().equalsIgnoreCase(policy)) {
					return p;
				}
			}
		}
		return Policy.release;
	}
}
