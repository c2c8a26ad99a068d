/*
 * Background job service that runs the app's push registration work, chosen by the intent's action
 * constant. onCreate fetches the app's push notification manager, which must be a
 * PushNotificationManagerImpl because its do* methods are called directly. onHandleWork then
 * dispatches each queued intent to a register, unregister or re-register sequence.
 */
package com.belronor.android.framework.app.notification;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.log.ALog;

@SuppressLint("Registered")
public class PushNotificationIntentService extends JobIntentService {
    public static final String INTENT_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION = "register_location_for_push_notification";
    public static final String INTENT_UNREGISTER_FROM_PUSH_NOTIFICATION = "unregister_from_push_notification";
    public static final String INTENT_REREGISTER_FROM_PUSH_NOTIFICATION = "reregister_from_push_notification";

    private WSIApp mWsiApp;
    private PushNotificationManagerImpl mPushNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ALog.d.tagMsg(this, "onCreate :: wsiApp = ", mWsiApp);

        mWsiApp = WSIApp.from(getApplication());
        mPushNotificationManager = (PushNotificationManagerImpl) mWsiApp.getPushNotificationManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ALog.d.tagMsg(this, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // Returning redelivery instead of super's result asks the system to restart the service
        // with the same intent if the process is killed mid-work.
        return START_REDELIVER_INTENT;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String action = intent.getAction();
        ALog.d.tagMsg(this, "onHandleIntent :: start action = ", action);

        if (INTENT_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION.equals(action)) {
            mPushNotificationManager.doRegisterLocationForPushNotification();

        } else if (INTENT_UNREGISTER_FROM_PUSH_NOTIFICATION.equals(action)) {
            mPushNotificationManager.doUnregisterFromPushNotification(null);

        } else if (INTENT_REREGISTER_FROM_PUSH_NOTIFICATION.equals(action)) {
            mPushNotificationManager.doUnregisterFromPushNotification(null);
            mPushNotificationManager.clearGcmTokenId();
            mPushNotificationManager.doRegisterLocationForPushNotification();
        }
    }
}
