package com.weather.pangea.event;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * Posted by the map when it is long pressed.
 */
@Immutable
public class MapLongTouchEvent {
    private final LatLng centerLatLng;

    public MapLongTouchEvent(LatLng centerLatLng) {
        this.centerLatLng = Preconditions.checkNotNull(centerLatLng, "centerLatLng cannot be null");
    }

    public LatLng getCenterLatLng() {
        return centerLatLng;
    }

    @Override
    public String toString() {
        return "MapLongTouchEvent{" + "centerLatLng=" + centerLatLng + '}';
    }
}
