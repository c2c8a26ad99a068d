package com.weather.pangea.model.image;

import android.graphics.Bitmap;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * An image stretched over bounds of the map, e.g. a satellite picture.
 */
@Immutable
public class GeoImage {
    private final Bitmap image;
    private final LatLngBounds bounds;

    public GeoImage(Bitmap image, LatLngBounds bounds) {
        this.image = Preconditions.checkNotNull(image, "image cannot be null");
        this.bounds = Preconditions.checkNotNull(bounds, "bounds cannot be null");
    }

    public Bitmap getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
