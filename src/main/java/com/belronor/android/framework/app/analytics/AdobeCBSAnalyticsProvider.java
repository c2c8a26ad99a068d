/*
 * Sends the app's analytics events to Adobe Mobile analytics. The constructor binds the SDK to the
 * application context and sets debug logging. Session start and end turn lifecycle collection on
 * and pause it. Actions from events, video plays and opened RSS items all go through trackAction.
 * Page opens go through Analytics.trackState. Every context key carries the "app.screeninfo."
 * prefix, and several callbacks are left empty.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.log.AppLog;
import com.belronor.wxlib.R;
import com.belronor.android.framework.settings.ConfigParameters;
import com.belronor.wxlib.utils.StringURL;

import java.util.HashMap;
import java.util.Map;

public class AdobeCBSAnalyticsProvider implements IAnalyticsProvider {

    private static final String ACTION_STR          = "Action";
    private static final String CONTENT_TYPE_STR    = "ContentType";
    private static final String URL_STR             = "url";
    private static final String VIDEO_STR           = "video";

    /**
     * Prefix joined to each context-data key, giving keys such as "app.screeninfo.Title".
     */
    private static final String NAMESPACE_STR       = "app.screeninfo.";
    private static final String NAME_STR            = "Name";

    private final WSIApp mWsiApp;

    /**
     * The app is stored before the null check. A null config throws NullPointerException, and a
     * null app fails at getApplicationContext. The config is otherwise not read here.
     */
    public AdobeCBSAnalyticsProvider(ConfigParameters config, WSIApp app) throws NullPointerException {

        mWsiApp = app;

        if(config == null) {
            throw new NullPointerException("null ConfigParameters");
        }

        Config.setContext(mWsiApp.getApplicationContext());
        Config.setDebugLogging(AppConfigInfo.DEBUG);

        if(AppConfigInfo.DEBUG) {
            AppLog.LOG_ANA.d().tagMsg(this,String.format(" UserId:%s Version:%s", Analytics.getTrackingIdentifier(),Config.getVersion()));
        }
    }

    /**
     * Adds appname, region and version under the prefix, overwriting any same-named keys. The
     * region falls back to "unknown" when no current location is set.
     */
    private void addCommonValues(Map<String, Object> contextData) {

        WSIAppLocationsSettings locations = mWsiApp.getSettingsManager().getSettings(
                WSIAppLocationsSettings.class);

        String currentLocation = "unknown";

        if (locations.getCurrentLocation() != null) {
            currentLocation = locations.getCurrentLocation().getLongDescription(false);
        }

        contextData.put(NAMESPACE_STR + "appname", mWsiApp.getResources().getString(R.string.app_name));
        contextData.put(NAMESPACE_STR + "region", currentLocation);
        contextData.put(NAMESPACE_STR + "version", mWsiApp.getAppVersion());
    }

    @Override
    public boolean canHandle(IApplicationEvent event) {
        // Only events that AnalyticEvent classifies as public reach this provider.
        return AnalyticEvent.isPublicEvent(event);
    }

    @Override
    public void reportAppAndOSVersion(String descriptor)
    {
    }

    @Override
    public void onStartSession(Context context) {
        Config.collectLifecycleData();
    }

    @Override
    public void onEndSession(Context context) {
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onEvent(AnalyticEvent event, String[] args) {
        final String action = AnalyticEvent.getAnalyticTag(event);
        Map<String, Object> contextData = null;

        // Only args[0] is used, stored as the Name key. With null or empty args no map is built,
        // and trackAction receives null.
        if(args != null && args.length > 0)
        {
            contextData = new HashMap<String, Object>(1);
            contextData.put(NAMESPACE_STR + NAME_STR, args[0]);
        }
        trackAction(action, contextData);
    }

    @Override
    public void onError(final String tag, final String msg, final Throwable t) {
    }

    @Override
    public void onPageOpen(IApplicationEvent event, Navigator.NavigationAction action) {
        String pageName = AnalyticEvent.getAnalyticTag(event);

        // A panel view appends "Panel" to the tag, so a tag of "Home" is tracked as state
        // "HomePanel".
        if(action.equals(Navigator.NavigationAction.PANEL_VIEW)){
            pageName += "Panel";
        }

        Map<String, Object> contextData = new HashMap<String, Object>(1);

        addCommonValues(contextData);
        // The page name fills both the name and the section key, after the common values have been
        // added.
        contextData.put(NAMESPACE_STR + "name", pageName);
        contextData.put(NAMESPACE_STR + "section", pageName);
        Analytics.trackState(pageName, contextData);

        // In debug builds every context entry is written as 'key'='value' after the state is
        // tracked.
        if(AppConfigInfo.DEBUG) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> entry : contextData.entrySet()) {
                sb.append(String.format(" '%s'='%s'", entry.getKey(), entry.getValue()));
            }
            AppLog.LOG_ANA.d().tagMsg(this,String.format("Adobe(%s), trackState('%s', Dic=[%s])", Analytics.getTrackingIdentifier(),pageName,sb.toString()));
        }
    }

    @Override
    public void onLayerSelection(String selection, boolean on) {
        // Currently not supported
    }


    @Override
    public void onVideoPlayed(StringURL videoURL, final String videoTitle, final int percentWatched)
    {
        // Holds URL, title, action, content type "video" and percentage watched. The action value
        // matches the action name passed to trackAction.
        final Map<String, Object> videoInfo = new HashMap<String, Object>(5);

        videoInfo.put(NAMESPACE_STR + "Url", videoURL);
        videoInfo.put(NAMESPACE_STR + "Title", videoTitle);
        videoInfo.put(NAMESPACE_STR + ACTION_STR, "VideoView");
        videoInfo.put(NAMESPACE_STR + CONTENT_TYPE_STR, VIDEO_STR);
        videoInfo.put(NAMESPACE_STR + "Percentage", percentWatched);

        trackAction("VideoView", videoInfo);
    }

    @Override
    public void onVideoAutoPlayed(StringURL videoURL, String videoTitle, int percentWatched)
    {
        // The same keys as onVideoPlayed; only the action, "AutoplayVideo", differs.
        final Map<String, Object> videoInfo = new HashMap<String, Object>(5);

        videoInfo.put(NAMESPACE_STR + "Url", videoURL);
        videoInfo.put(NAMESPACE_STR + "Title", videoTitle);
        videoInfo.put(NAMESPACE_STR + ACTION_STR, "AutoplayVideo");
        videoInfo.put(NAMESPACE_STR + CONTENT_TYPE_STR, VIDEO_STR);
        videoInfo.put(NAMESPACE_STR + "Percentage", percentWatched);

        trackAction("AutoplayVideo", videoInfo);
    }

    @Override
    public void onRSSItemOpened(StringURL url,String silentTitle)
    {
        // Like the video entries but without a percentage, with content type "url" and action
        // "WebView".
        final Map<String, Object> adobeData = new HashMap<String, Object>(4);

        adobeData.put(NAMESPACE_STR + "Url", url);
        adobeData.put(NAMESPACE_STR + "Title", silentTitle);
        adobeData.put(NAMESPACE_STR + ACTION_STR, "WebView");
        adobeData.put(NAMESPACE_STR + CONTENT_TYPE_STR, URL_STR);

        trackAction("WebView", adobeData);
    }

    /**
     * The common values are added only after the map has been passed to Analytics.trackAction, and
     * only when a map exists. The debug line then lists every entry, including those values; a
     * null map logs an empty list.
     */
    private void trackAction(final String actionName, Map<String, Object> contextData)
    {
        Analytics.trackAction(actionName, contextData );
        if(contextData != null) {
            addCommonValues(contextData);
        }
        if(AppConfigInfo.DEBUG) {
            StringBuilder sb = new StringBuilder();
            if(contextData != null) {
                for (Map.Entry<String, Object> entry : contextData.entrySet()) {
                    sb.append(String.format(" '%s'='%s'", entry.getKey(), entry.getValue()));
                }
            }
            AppLog.LOG_ANA.d().tagMsg(this,String.format("Adobe(%s), trackAction('%s', Dic[%s])", Analytics.getTrackingIdentifier(),actionName,sb.toString()));
        }
    }
}
