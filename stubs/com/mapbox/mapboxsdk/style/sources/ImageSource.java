package com.mapbox.mapboxsdk.style.sources;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.geometry.LatLngQuad;

/*
 * Stand-in for the Mapbox Android SDK, a map-rendering service: a plain stand-in that keeps camera, sources, layers and images so that the project's code runs; it draws nothing.
 */
public class ImageSource extends Source {
    private final LatLngQuad coordinates;
    private final Bitmap image;

    public ImageSource(String id, LatLngQuad coordinates, Bitmap image) {
        super(id);
        this.coordinates = coordinates;
        this.image = image;
    }

    public LatLngQuad getCoordinates() {
        return coordinates;
    }

    public Bitmap getImage() {
        return image;
    }
}
