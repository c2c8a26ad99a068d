// Stand-in for the Prisadex advertising SDK's com.prisadex.advertising.AdManager, the SDK's service
// connection. The ad service is not rebuilt: starting connects at once and the ad sync fails with "no ads".
package com.prisadex.advertising;

import android.app.Activity;
import android.util.Log;

public class AdManager {

    public static final int ERROR_NO_ADS = 1;

    public interface ServiceListener {
        void onServiceConnected();
    }

    public interface SyncListener {
        void onSyncComplete();

        void onSyncFailed(int errorCode);

        void onSyncStarted();
    }

    private static AdManager instance;

    final String appId;
    final String appVersion;
    boolean testServers;
    private Activity currentActivity;
    private ServiceListener serviceListener;
    private SyncListener syncListener;
    private boolean started;

    private AdManager(String appId, String appVersion) {
        this.appId = appId;
        this.appVersion = appVersion;
    }

    public static synchronized AdManager getInstance(String appId, String appVersion) {
        if (instance == null || !java.util.Objects.equals(instance.appId, appId)) {
            instance = new AdManager(appId, appVersion);
        }
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setServiceListener(ServiceListener listener) {
        serviceListener = listener;
    }

    public void setSyncListener(SyncListener listener) {
        syncListener = listener;
    }

    public void useTestServers() {
        testServers = true;
    }

    /** Connects to the ad service, which answers the ad sync with "no ads". */
    public void start(Activity activity) {
        currentActivity = activity;
        started = true;
        Log.i("AdManager", "service connected for app " + appId);
        if (serviceListener != null) {
            serviceListener.onServiceConnected();
        }
        if (syncListener != null) {
            syncListener.onSyncStarted();
            syncListener.onSyncFailed(ERROR_NO_ADS);
        }
    }

    public void resume(Activity activity) {
        if (!started) {
            start(activity);
        }
    }

    public void stop(Activity activity) {
        started = false;
    }
}
