/*
 * Passes analytics calls on to FlurryAgent, but only when an API key is set. With no key, or an
 * empty one, every method does nothing. The first session start installs an uncaught-exception
 * reporter as the thread default handler, once per provider instance. Page opens and layer
 * selections are sent as events with a name prefix. reportAppAndOSVersion uses the error channel
 * to send the app version and device details.
 */
package com.elvitor.android.weather.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.belronor.android.framework.settings.ConfigParameters;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.utils.IAnalyticsProvider;

/**
 * This class plugs-in the Flurry analytics framework. See http://www.flurry.com/ for details.
 */
public class FlurryAnalyticsProvider implements IAnalyticsProvider {

    private static final String TAG = "FlurryAnalytics";

    private static final String KEY_PARAM_NAME = "key";

    private String apiKey;
    private String appVersion;

    // An error reporter lets the Flurry API know about unhandled exceptions.
    private UncaughtExceptionFlurryReporter errorReporter;

    public FlurryAnalyticsProvider(final String apiKey, final String crashReportAppVersion) {
        // An empty key becomes null, so the single null check in each method covers both a missing
        // key and an empty one.
        this.apiKey = "".equals(apiKey) ? null : apiKey;
        // This is formatted once here and reused as the message of every reportAppAndOSVersion
        // call.
        this.appVersion = String.format("app version: %s", crashReportAppVersion);
        if (ConfigInfo.DEBUG) {
            Log.i(TAG, "The Flurry Analytics provider has been instantiated.");
        }
    }

    public FlurryAnalyticsProvider(final ConfigParameters confParam, final String crashReportAppVersion) {
        // A null ConfigParameters gives a null key, which turns off all reporting. Otherwise the
        // value stored under "key" is used.
        this((null != confParam) ? confParam.get(KEY_PARAM_NAME) : null,
                crashReportAppVersion);
    }

    @Override
    public void onStartSession(final Context context) {
        if (null != apiKey) {
            FlurryAgent.onStartSession(context, apiKey);
            // The reporter is created and installed as the default handler only once per instance,
            // and only after a session has started with a valid key.
            if (null == errorReporter) {
                errorReporter = new UncaughtExceptionFlurryReporter(this);
                Thread.setDefaultUncaughtExceptionHandler(errorReporter);
            }
        }
    }

    @Override
    public void onEndSession(final Context context) {
        if (null != apiKey) {
            FlurryAgent.onEndSession(context);
        }
    }

    @Override
    public void onEvent(final String eventId) {
        if (null != apiKey) {
            FlurryAgent.onEvent(eventId);
        }
    }

    @Override
    public void onPageOpen(final String pageName) {
        if (null != apiKey) {
            // Suppose pageName is "Radar". The event sent is then "Page:Radar". Layer selections
            // follow the same pattern with "Layer:".
            FlurryAgent.onEvent("Page:" + pageName);
        }
    }

    @Override
    public void onLayerSelection(final String layerName) {
        if (null != apiKey) {
            FlurryAgent.onEvent("Layer:" + layerName);
        }
    }

    @Override
    public void onPageView() {
        if (null != apiKey) {
            FlurryAgent.onPageView();
        }
    }

    @Override
    public void onError(final String errorId, final String message, final String errorClass) {
        if (null != apiKey) {
            FlurryAgent.onError(errorId, message, errorClass);
        }
    }

    @Override
    public void reportAppAndOSVersion(final String errorId) {
        if (null != apiKey) {
            // The error id is kept, the app version string goes in the message slot, and the
            // device details go in the error class slot.
            FlurryAgent.onError(errorId, appVersion, getDeviceAndOSInfo());
        }
    }

    /**
     * Constructs the device informatiom string
     *
     * @return string containing the device information.
     */
    private String getDeviceAndOSInfo() {
        // The result reads "device=<manufacturer> <model>; OS=<release>:<display>", built from the
        // android.os.Build fields.
        return String.format("device=%s %s; OS=%s:%s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.DISPLAY);
    }
}
