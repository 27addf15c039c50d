package com.misarel.everisk.util;

import android.content.Context;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;

public class FR {

    public static native int ug();

    public static native String uj(String input);

    public static native String io();

    public static native boolean dc();

    public static native boolean iz(boolean isArt,
        int sdk,
        String className,
        String funcName,
        String sigs);

    public static native int so(String path, int flags,
                                int mode);

    public static native boolean se(String path);

    public static native long ia(String baseAddr, String funcName);

    public static native long ix(String soPath, String funcName);

    public static native long iy(String baseAddr, String funcName);

    public static native long in(String soPath, String funcName);

    public static native int at();

    public static native boolean no(int pid);

    public static native int sc(int handle);

    public static native int sr(int handle, byte[] buffer,
        int length);

    public static native int sw(int handle, byte[] buffer,
        int length);

    /**
     * Arguments reach Agent.init unchanged; this wrapper adds no checks of its own.
     */
    public static void initAgent(Context context, String libPath) {
        Agent.init(context, libPath);
    }

    /**
     * The argument must be a CheckerMsg: any other type throws ClassCastException, and null throws
     * NullPointerException on the call.
     */
    public static void setResponseResult2(Object checkerMsg, byte[] result) {
        ((CheckerMsg) checkerMsg).setResponseResult(result);
    }
}
