package com.weather.pangea.model.overlay;

import android.support.annotation.ColorInt;

import com.weather.pangea.geom.Polygon;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * An area filled with one colour and outlined with another.
 */
@NotThreadSafe
public class PolygonOverlay extends Overlay {
    private final Polygon polygon;
    @ColorInt
    private final int fillColor;
    @ColorInt
    private final int strokeColor;

    public PolygonOverlay(Polygon polygon, @ColorInt int fillColor, @ColorInt int strokeColor) {
        this.polygon = Preconditions.checkNotNull(polygon, "polygon cannot be null");
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    @ColorInt
    public int getFillColor() {
        return fillColor;
    }

    @ColorInt
    public int getStrokeColor() {
        return strokeColor;
    }
}
