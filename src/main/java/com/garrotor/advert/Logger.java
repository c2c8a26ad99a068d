package com.garrotor.advert;

import android.util.Log;

/**
 * Log output of the SDK.
 */
public final class Logger {
    private static final String TAG = "VerveAdSDK";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message) {
        error(message);
    }
}
