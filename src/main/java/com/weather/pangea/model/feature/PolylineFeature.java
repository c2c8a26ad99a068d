package com.weather.pangea.model.feature;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Polyline;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A feature along a line.
 */
@NotThreadSafe
public class PolylineFeature extends Feature {
    private final Polyline polyline;

    PolylineFeature(@Nullable String id, Map<String, Object> properties, @Nullable Long validTime, Polyline polyline) {
        super(id, properties, validTime);
        this.polyline = polyline;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    @Override
    public LatLngBounds getBounds() {
        return getBounds(polyline.getPoints());
    }

    @Override
    protected Object getGeometry() {
        return polyline;
    }
}
