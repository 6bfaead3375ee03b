/*
 * Static wrappers around android.util.Log, all gated by isDebug except init. The one-argument
 * methods use the fixed MobileMedia tag; the two-argument d, e and v methods all log at info
 * level.
 */
package com.meldenix.libmobilemedia.util;

import android.util.Log;

import cmb.shield.InstallDex;

// 日志输出工具类，不需要时在此控制
public class LogUtil {

    private static final String TAG = "MobileMedia";

    static {
        InstallDex.stub();
    }

    /**
     * Public and mutable; setting it to false silences every method except init.
     */
    public static boolean isDebug = true;

    // 初始化日志
    public static void init() {
        Log.d(TAG, "LogUtil init");
    }

    public static void i(String msg) {
        if (isDebug){
                Log.i(TAG, msg);
            }
    }

    public static void d(String msg) {
        if (isDebug){
            Log.d(TAG, msg);
            }
    }

    public static void e(String msg) {
        if (isDebug){
             Log.e(TAG, msg);
            }
    }

    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }
}
