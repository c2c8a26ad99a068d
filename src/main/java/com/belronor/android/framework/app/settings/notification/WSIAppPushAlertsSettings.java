package com.belronor.android.framework.app.settings.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.notification.PushNotificationType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The push alerts: the kinds the station offers ({@code supportedAlerts}), the kinds the user has on (at first
 * {@code enabledAlerts}, then stored in the preferences), the distance of the lightning and precipitation alerts
 * ({@code radiusMeters}), and the push server ({@code pushServer}, {@code senderId}).
 */
public class WSIAppPushAlertsSettings {

    private final WSIApp mApp;
    private final SharedPreferences mPrefs;
    private final Set<String> mSupported;
    private final Set<String> mEnabledByDefault;
    private final int mRadiusMeters;
    private final String mPushServer;
    private final String mSenderId;

    public WSIAppPushAlertsSettings(WSIApp app, Map<String, String> values) {
        mApp = app;
        mPrefs = app.getSharedPreferences("wsiapp_push_alerts", Context.MODE_PRIVATE);
        mSupported = new HashSet<String>(Arrays.asList(values.get("supportedAlerts").split(" ")));
        mEnabledByDefault = new HashSet<String>(Arrays.asList(values.get("enabledAlerts").split(" ")));
        mRadiusMeters = Integer.parseInt(values.get("radiusMeters"));
        mPushServer = values.get("pushServer");
        mSenderId = values.get("senderId");
    }

    public boolean isPushAlertsTypeSupported(PushNotificationType type) {
        return mSupported.contains(type.name());
    }

    public boolean isAnyPushAlertsTypeSupported() {
        for (PushNotificationType type : PushNotificationType.values()) {
            if (isPushAlertsTypeSupported(type)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPushAlertsTypeEnabled(PushNotificationType type) {
        return isPushAlertsTypeSupported(type)
                && mPrefs.getBoolean(type.name(), mEnabledByDefault.contains(type.name()));
    }

    public void setPushAlertsTypeEnable(PushNotificationType type, boolean enabled) {
        mPrefs.edit().putBoolean(type.name(), enabled).apply();
    }

    /**
     * Registers the alert locations again for the kinds of alerts now on.
     */
    public void notifyPushAlertsChanged() {
        mApp.getPushNotificationManager().registerLocationForPushNotification();
    }

    public int getRadiusMeters() {
        return mRadiusMeters;
    }

    /**
     * @return the address of the push server
     */
    public String getPushServer() {
        return mPushServer;
    }

    /**
     * @return the sender the push tokens are asked for
     */
    public String getSenderId() {
        return mSenderId;
    }
}
