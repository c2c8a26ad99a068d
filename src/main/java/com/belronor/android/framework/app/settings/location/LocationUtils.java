package com.belronor.android.framework.app.settings.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.mapsdk.utils.ObjUtils;
import com.belronor.mapsdk.utils.WLatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LocationUtils {

    private static final String PREFS = "wsiapp_pinpointed_locations";
    private static final String KEY_PINPOINTED = "pinpointed";

    private LocationUtils() {
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * @return the device geocoder's address at the point, null if it knows none
     */
    public static Address getGeocoderAddress(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return (addresses == null || addresses.isEmpty()) ? null : addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            ALog.e.tagMsg(LocationUtils.class.getSimpleName(), e);
            return null;
        }
    }

    public static WLatLng newLatLng(LatLng latLng) {
        return new WLatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    /**
     * @return whether the user has placed the location on the map
     */
    public static boolean isLocationPinpointed(Context context, WSILocation location) {
        return getPinpointed(context).contains(key(location));
    }

    public static void setLocationAsPinPointed(Context context, WSILocation location) {
        Set<String> pinpointed = new HashSet<String>(getPinpointed(context));
        pinpointed.add(key(location));
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY_PINPOINTED, pinpointed)
                .apply();
    }

    /**
     * @return whether the place of the current location is one of the locations of the list
     */
    public static boolean isCurrentLocationExistsInStationList(WSILocation current, List<WSILocation> locations) {
        if (current == null) {
            return false;
        }
        for (WSILocation location : locations) {
            if (location != null && !location.isGPSLocation()
                    && ObjUtils.equals(location.getLocationId().getId(), current.getLocationId().getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the location as the framework's data layer knows it
     */
    public static Location toWeatherDataLocation(WSILocation location) {
        return new Location(location.getLocationId().getId(), location.mCity, location.mLatitude, location.mLongitude,
                location.mStateName, location.mStateAbbreviation, location.mCountryName, location.mZipCode);
    }

    private static Set<String> getPinpointed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getStringSet(KEY_PINPOINTED, new HashSet<String>());
    }

    private static String key(WSILocation location) {
        return location.getLocationId().getId() + "@" + location.getGeoPoint();
    }
}
