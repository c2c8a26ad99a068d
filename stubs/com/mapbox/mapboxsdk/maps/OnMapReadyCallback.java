package com.mapbox.mapboxsdk.maps;

/*
 * Stand-in for the Mapbox Android SDK, a map-rendering service: a plain stand-in that keeps camera, sources, layers and images so that the project's code runs; it draws nothing.
 */
public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
