package com.weather.pangea.internal;

import android.util.Log;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Logging for the SDK. Messages may hold format placeholders that are filled with the arguments only when
 * something is logged.
 */
@ThreadSafe
public final class LogUtil {

    private LogUtil() {
        // no instances
    }

    public static void d(String tag, String message, Object... args) {
        Log.d(tag, Preconditions.format(message, args));
    }

    public static void i(String tag, String message, Object... args) {
        Log.i(tag, Preconditions.format(message, args));
    }

    public static void w(String tag, String message, Object... args) {
        Log.w(tag, Preconditions.format(message, args));
    }

    public static void e(String tag, String message, Object... args) {
        Log.e(tag, Preconditions.format(message, args));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
