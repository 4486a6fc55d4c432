/*
 * Static helpers that send each text to android.util.Log at debug, info, warning or error level
 * under TAG.
 */
package com.huawei.HiAgent.utils;

import android.util.Log;

/**
 * Logging under one tag.
 */
public class LogUtil {
    private static final String TAG = "HiAgent";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
