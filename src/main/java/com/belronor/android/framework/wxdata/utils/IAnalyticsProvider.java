package com.belronor.android.framework.wxdata.utils;

import android.content.Context;

/**
 * The analytics framework plugged into the application: it is told about sessions, pages, events and errors.
 */
public interface IAnalyticsProvider {

    void onStartSession(Context context);

    void onEndSession(Context context);

    void onPageView();

    void onEvent(String eventId);

    void onPageOpen(String pageName);

    void onLayerSelection(String layerName);

    void onError(String errorId, String message, String errorClass);

    /**
     * Reports the application and OS versions under the error id given.
     */
    void reportAppAndOSVersion(String errorId);
}
