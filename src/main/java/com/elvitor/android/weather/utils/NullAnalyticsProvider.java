/*
 * Implements every IAnalyticsProvider method as an empty body, so it can be used anywhere a
 * provider is needed and nothing is ever sent. The constructor is the only place that does any
 * work, and it only logs in debug builds.
 */
package com.elvitor.android.weather.utils;

import android.content.Context;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.utils.IAnalyticsProvider;

/**
 * This provider does not report analytics data anywhere (does not perform any processing)
 */
public class NullAnalyticsProvider implements IAnalyticsProvider {

    private static final String TAG = NullAnalyticsProvider.class.getSimpleName();

    public NullAnalyticsProvider() {
        // The log is written only when ConfigInfo.DEBUG is set.
        if (ConfigInfo.DEBUG) {
            Log.i(TAG, "The null Analytics provider has been instantiated.");
        }
    }

    /**
     * This method and every method below ignore their arguments, including null ones.
     */
    public void onStartSession(final Context context) {
    }

    public void onEndSession(final Context context) {
    }

    public void onPageView() {
    }

    public void onEvent(final String eventId) {
    }

    public void onPageOpen(final String pageName) {
    }

    public void onLayerSelection(final String layerName) {
    }

    public void onError(final String errorId, final String message, final String errorClass) {
    }

    @Override
    public void reportAppAndOSVersion(final String errorId) {
    }
}
