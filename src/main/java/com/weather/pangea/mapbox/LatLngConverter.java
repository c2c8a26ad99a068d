package com.weather.pangea.mapbox;

import com.weather.pangea.geom.LatLng;

import javax.annotation.concurrent.Immutable;

/**
 * Converts Pangea positions to Mapbox ones.
 */
@Immutable
public final class LatLngConverter {
    private LatLngConverter() {
    }

    public static com.mapbox.mapboxsdk.geometry.LatLng convertToMapbox(LatLng latLng) {
        return new com.mapbox.mapboxsdk.geometry.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }
}
