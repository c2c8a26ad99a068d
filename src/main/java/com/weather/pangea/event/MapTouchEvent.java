package com.weather.pangea.event;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * Posted by the map when it is tapped.
 */
@Immutable
public class MapTouchEvent {
    private final LatLng centerLatLng;

    public MapTouchEvent(LatLng centerLatLng) {
        this.centerLatLng = Preconditions.checkNotNull(centerLatLng, "centerLatLng cannot be null");
    }

    public LatLng getCenterLatLng() {
        return centerLatLng;
    }

    @Override
    public String toString() {
        return "MapTouchEvent{" + "centerLatLng=" + centerLatLng + '}';
    }
}
