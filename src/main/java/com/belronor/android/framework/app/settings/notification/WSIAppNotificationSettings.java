package com.belronor.android.framework.app.settings.notification;

import com.belronor.android.framework.app.WSIApp;

import java.util.Map;

/**
 * The notifications: the push alerts.
 */
public class WSIAppNotificationSettings {

    private final WSIAppPushAlertsSettings mPushAlertsSettings;

    public WSIAppNotificationSettings(WSIApp app, Map<String, String> values) {
        mPushAlertsSettings = new WSIAppPushAlertsSettings(app, values);
    }

    public WSIAppPushAlertsSettings getPushAlerstSettings() {
        return mPushAlertsSettings;
    }
}
