/*
 * On an instance ID token refresh, enqueues the app-configured push service class as job work with
 * the re-register action, so unregistering, clearing the stored token and registering again run in
 * the background under job ID 2010.
 */
package com.belronor.android.framework.app.notification;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.belronor.android.framework.app.WSIApp;

public class PushInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        WSIApp app = WSIApp.from(getApplication());

        Intent i = new Intent(app, app.getPushNotificationIntentServiceClass());
        i.setAction(PushNotificationIntentService.INTENT_REREGISTER_FROM_PUSH_NOTIFICATION);
        JobIntentService.enqueueWork(app, app.getPushNotificationIntentServiceClass(),
                2010, i);
    }
}
