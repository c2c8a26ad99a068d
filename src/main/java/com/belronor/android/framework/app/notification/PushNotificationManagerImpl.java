package com.belronor.android.framework.app.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.JobIntentService;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;
import com.google.android.gms.iid.InstanceID;

import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;

/**
 * Registers the device's push token at the push server for the alert locations and the kinds of alerts the user
 * has on. The work is done by the push service ({@link PushNotificationIntentService}) off the main thread.
 */
public class PushNotificationManagerImpl {

    private static final int JOB_ID = 2010;

    private final WSIApp mApp;
    private final SharedPreferences mPrefs;

    public PushNotificationManagerImpl(WSIApp app) {
        mApp = app;
        mPrefs = app.getSharedPreferences("wsiapp_push", Context.MODE_PRIVATE);
    }

    /**
     * @return whether lightning alerts can be had: they are about strikes near the device, so the device's
     * location must be an alert location
     */
    public static boolean isLightningPushAllowed(WSIApp app) {
        return app.getSettingsManager().getSettings(WSIAppLocationsSettings.class).isGPSLocationSetAsAlert();
    }

    /**
     * Has the push service register the alert locations again.
     */
    public void registerLocationForPushNotification() {
        Intent work = new Intent(mApp, mApp.getPushNotificationIntentServiceClass())
                .setAction(PushNotificationIntentService.INTENT_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION);
        JobIntentService.enqueueWork(mApp, mApp.getPushNotificationIntentServiceClass(), JOB_ID, work);
    }

    /**
     * Registers the token for the alert locations and the kinds of alerts on, or unregisters it if there is no
     * location or no kind to be alerted of.
     */
    public void doRegisterLocationForPushNotification() {
        WSIAppPushAlertsSettings alerts = getPushAlertsSettings();
        StringBuilder types = new StringBuilder();
        for (PushNotificationType type : PushNotificationType.values()) {
            if (alerts.isPushAlertsTypeEnabled(type)) {
                types.append(types.length() > 0 ? "," : "").append(type.name());
            }
        }
        StringBuilder locations = new StringBuilder();
        for (WSILocation location : mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                .getAlertLocations()) {
            locations.append(locations.length() > 0 ? ";" : "").append(location.getGeoPoint());
        }
        if (types.length() == 0 || locations.length() == 0) {
            doUnregisterFromPushNotification(null);
            return;
        }
        String token = getGcmTokenId();
        if (token == null) {
            return;
        }
        if (request(alerts.getPushServer() + "/Register?token=" + Uri.encode(token) + "&types=" + types
                + "&locations=" + Uri.encode(locations.toString()))) {
            mPrefs.edit().putString("registered", token).apply();
        }
    }

    /**
     * @param token the token to unregister, null for the one registered
     */
    public void doUnregisterFromPushNotification(String token) {
        String registered = (token != null) ? token : mPrefs.getString("registered", null);
        if (registered != null
                && request(getPushAlertsSettings().getPushServer() + "/Unregister?token=" + Uri.encode(registered))) {
            mPrefs.edit().remove("registered").apply();
        }
    }

    /**
     * Forgets the device's push token: the next registration asks for the token anew.
     */
    public void clearGcmTokenId() {
        mPrefs.edit().remove("token").apply();
    }

    private String getGcmTokenId() {
        String token = mPrefs.getString("token", null);
        if (token == null) {
            try {
                token = InstanceID.getInstance(mApp).getToken(getPushAlertsSettings().getSenderId(), "GCM");
            } catch (IOException e) {
                ALog.e.tagMsg(this, e);
                return null;
            }
            mPrefs.edit().putString("token", token).apply();
        }
        return token;
    }

    private WSIAppPushAlertsSettings getPushAlertsSettings() {
        return mApp.getSettingsManager().getSettings(WSIAppNotificationSettings.class).getPushAlerstSettings();
    }

    private boolean request(String url) {
        try {
            WSIServerConnector.getConnector().loadAndParseXml(url, new DefaultHandler(), false);
            return true;
        } catch (Exception e) {
            ALog.e.tagMsg(this, e);
            return false;
        }
    }
}
