package com.belronor.mapsdk.utils;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * A point of the map in degrees, equal to a map point ({@link LatLng}) at the same place.
 */
public class WLatLng {

    public final double latitude;
    public final double longitude;

    public WLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng toMapLL() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LatLng) {
            return ((LatLng) obj).getLatitude() == latitude && ((LatLng) obj).getLongitude() == longitude;
        }
        return obj instanceof WLatLng && ((WLatLng) obj).latitude == latitude && ((WLatLng) obj).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
