package com.belronor.android.framework.wxdata.controller.helpers;

import android.content.Context;
import android.util.Log;

import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.locations.LocationSearchProvider;
import com.belronor.android.framework.wxdata.locations.MobileLocation;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;

import java.util.List;

/**
 * Turns a device position into the mobile location: finds the service city at the
 * position and hands it to the {@link LocationManager}. Runs on the GPS service's thread.
 */
public class MobileLocationUpdateHelper {
    private static final String TAG = MobileLocationUpdateHelper.class.getSimpleName();

    private final WxDataSettings settings;
    private final LocationManager locationManager;

    public MobileLocationUpdateHelper(Context context, WxDataSettings settings, LocationManager locationManager) {
        this.settings = settings;
        this.locationManager = locationManager;
    }

    /**
     * @param deviceLocation the device position, or null if none could be determined
     */
    public void processGeoLocationUpdate(android.location.Location deviceLocation) {
        MobileLocation mobileLocation = null;
        if (deviceLocation != null) {
            try {
                List<Location> found = LocationSearchProvider.searchLocationByCoordinates(
                        deviceLocation.getLatitude(), deviceLocation.getLongitude(), settings);
                if (found != null && !found.isEmpty()) {
                    mobileLocation = new MobileLocation(found.get(0), deviceLocation.getTime());
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to find the city of the device position: " + e);
            }
        }

        if (mobileLocation != null) {
            locationManager.setMobileLocation(mobileLocation);
        } else {
            locationManager.setMobileLocationFailed();
        }
    }
}
