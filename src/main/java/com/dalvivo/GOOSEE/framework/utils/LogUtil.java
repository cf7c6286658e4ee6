package com.dalvivo.GOOSEE.framework.utils;

import android.util.Log;

import com.dalvivo.GOOSEE.BuildConfig;

/**
 * Logs while BuildConfig.LOG_DEBUG is set; a null message is logged as "null".
 */
public class LogUtil {
    private static final String TAG = "GOOSEE";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.i(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.e(String.valueOf(tag), String.valueOf(msg));
        }
    }
}
