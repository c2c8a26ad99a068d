package com.weather.pangea.geom;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * What the map shows: its visible bounds and its zoom level.
 */
@Immutable
public class ScreenBounds {
    private final LatLngBounds bounds;
    private final int zoom;

    public ScreenBounds(LatLngBounds bounds, int zoom) {
        this.bounds = checkNotNull(bounds, "bounds cannot be null");
        this.zoom = zoom;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public int getZoom() {
        return zoom;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScreenBounds that = (ScreenBounds) o;
        return zoom == that.zoom && bounds.equals(that.bounds);
    }

    @Override
    public int hashCode() {
        return 31 * bounds.hashCode() + zoom;
    }

    @Override
    public String toString() {
        return "ScreenBounds{bounds=" + bounds + ", zoom=" + zoom + '}';
    }
}
