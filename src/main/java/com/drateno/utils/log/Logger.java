package com.drateno.utils.log;

import android.util.Log;

/**
 * The SDK's one log, over android.util.Log under a single tag.
 */
public class Logger {

    private static final String TAG = "drateno-games-sdk";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
