package com.weather.pangea.model.feature;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Polygon;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A feature covering an area; its first ring is the outline.
 */
@NotThreadSafe
public class PolygonFeature extends Feature {
    private final Polygon polygon;

    PolygonFeature(@Nullable String id, Map<String, Object> properties, @Nullable Long validTime, Polygon polygon) {
        super(id, properties, validTime);
        this.polygon = polygon;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    @Override
    public LatLngBounds getBounds() {
        return getBounds(polygon.getRings().get(0).getPoints());
    }

    @Override
    protected Object getGeometry() {
        return polygon;
    }
}
