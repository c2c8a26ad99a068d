package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;

import javax.annotation.concurrent.Immutable;

/**
 * A vector feature was long touched: the top-most one under the touch.
 */
@Immutable
public class VectorLongTouchedEvent {
    private final Feature vector;
    private final MapLongTouchEvent mapLongTouchEvent;

    public VectorLongTouchedEvent(Feature vector, MapLongTouchEvent mapLongTouchEvent) {
        this.vector = Preconditions.checkNotNull(vector, "vector cannot be null");
        this.mapLongTouchEvent = Preconditions.checkNotNull(mapLongTouchEvent, "mapLongTouchEvent cannot be null");
    }

    public Feature getVector() {
        return vector;
    }

    public MapLongTouchEvent getMapLongTouchEvent() {
        return mapLongTouchEvent;
    }

    @Override
    public String toString() {
        return "VectorLongTouchedEvent{" + "vector=" + vector + ", mapLongTouchEvent=" + mapLongTouchEvent + '}';
    }
}
