package com.belronor.mapsdk.map;

/**
 * Hears that the map view's map can be used.
 */
public interface OnWSIMapViewReadyCallback {
    void onMapReady(WSIMapView wsiMapView);
}
