package com.belronor.android.framework.wxdata.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Helpers about the device location providers.
 */
public class LocationUtilities {

    private LocationUtilities() {
    }

    /**
     * @return true if at least one location provider (GPS, network, ...) is enabled on the device
     */
    public static boolean isAnyLocationProviderEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        for (String provider : lm.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                return true;
            }
        }
        return false;
    }
}
