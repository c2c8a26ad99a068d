package com.belronor.android.framework.app.analytics;

import android.content.Context;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.wxlib.utils.StringURL;

/**
 * Tracks what the user does and opens.
 */
public interface IAnalyticsProvider {

    boolean canHandle(IApplicationEvent event);

    void reportAppAndOSVersion(String descriptor);

    void onStartSession(Context context);

    void onEndSession(Context context);

    void onEvent(AnalyticEvent event, String[] args);

    void onError(String tag, String msg, Throwable t);

    void onPageOpen(IApplicationEvent event, Navigator.NavigationAction action);

    void onLayerSelection(String selection, boolean on);

    void onVideoPlayed(StringURL videoURL, String videoTitle, int percentWatched);

    void onVideoAutoPlayed(StringURL videoURL, String videoTitle, int percentWatched);

    void onRSSItemOpened(StringURL url, String silentTitle);
}
