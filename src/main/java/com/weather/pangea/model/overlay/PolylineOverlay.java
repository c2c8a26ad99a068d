package com.weather.pangea.model.overlay;

import android.support.annotation.ColorInt;

import com.weather.pangea.geom.Polyline;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A line of a colour and a width in pixels.
 */
@NotThreadSafe
public class PolylineOverlay extends Overlay {
    private final Polyline polyline;
    @ColorInt
    private final int color;
    private final float width;

    public PolylineOverlay(Polyline polyline, @ColorInt int color, float width) {
        this.polyline = Preconditions.checkNotNull(polyline, "polyline cannot be null");
        this.color = color;
        this.width = width;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
