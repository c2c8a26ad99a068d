package com.elvitor.android.weather.utils;

import android.util.Log;

import com.belronor.android.framework.wxdata.utils.IAnalyticsProvider;

/**
 * Reports unhandled exceptions to the analytics provider (with the application and OS versions), then hands
 * them on to the handler that was the default before.
 */
public class UncaughtExceptionFlurryReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "FlurryAnalytics";

    private static final String ERROR_ID = "UncaughtException";

    private final IAnalyticsProvider analyticsProvider;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public UncaughtExceptionFlurryReporter(final IAnalyticsProvider analyticsProvider) {
        this.analyticsProvider = analyticsProvider;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        try {
            analyticsProvider.onError(ERROR_ID, String.valueOf(ex.getMessage()), ex.getClass().getName());
            analyticsProvider.reportAppAndOSVersion(ERROR_ID);
        } catch (Throwable t) {
            Log.e(TAG, "Failed to report the unhandled exception", t);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
