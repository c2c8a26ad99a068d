package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/*
 * Stand-in for the Mapbox Android SDK, a map-rendering service: a plain stand-in that keeps camera, sources, layers and images so that the project's code runs; it draws nothing.
 */
public final class CameraPosition {
    public final LatLng target;
    public final double zoom;

    public CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
