package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;

import javax.annotation.concurrent.Immutable;

/**
 * A vector feature was touched: the top-most one under the touch.
 */
@Immutable
public class VectorTouchedEvent {
    private final Feature vector;
    private final MapTouchEvent mapTouchEvent;

    public VectorTouchedEvent(Feature vector, MapTouchEvent mapTouchEvent) {
        this.vector = Preconditions.checkNotNull(vector, "vector cannot be null");
        this.mapTouchEvent = Preconditions.checkNotNull(mapTouchEvent, "mapTouchEvent cannot be null");
    }

    public Feature getVector() {
        return vector;
    }

    public MapTouchEvent getMapTouchEvent() {
        return mapTouchEvent;
    }

    @Override
    public String toString() {
        return "VectorTouchedEvent{" + "vector=" + vector + ", mapTouchEvent=" + mapTouchEvent + '}';
    }
}
