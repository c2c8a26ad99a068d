package com.belronor.android.framework.app.settings.location;

/**
 * Hears how a fix of the device's location goes.
 */
public interface GPSLocationStateListener {

    void onGPSLocationPreGet(boolean isForced);

    void onGPSLocationFailedObtain(boolean isForced);

    void onGPSLocationObtained(boolean isForced);
}
