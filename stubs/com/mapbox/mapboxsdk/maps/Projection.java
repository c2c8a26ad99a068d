package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

/*
 * Stand-in for the Mapbox Android SDK, a map-rendering service: a plain stand-in that keeps camera, sources, layers and images so that the project's code runs; it draws nothing.
 * The projection is web mercator with 512 pixel tiles around the camera's target at the view's centre.
 */
public class Projection {
    private static final double TILE_SIZE = 512;
    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = TILE_SIZE * Math.pow(2, camera.zoom);
        double x = (worldX(latLng) - worldX(camera.target)) * scale + map.getWidth() / 2.0;
        double y = (worldY(latLng) - worldY(camera.target)) * scale + map.getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    private static double worldX(LatLng latLng) {
        return latLng.getLongitude() / 360 + 0.5;
    }

    private static double worldY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latLng.getLatitude()))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
