package com.weather.pangea.model.feature;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.cluster.ClusterItem;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A feature at a single point; points may be clustered.
 */
@NotThreadSafe
public class PointFeature extends Feature implements ClusterItem {
    private final LatLng point;

    PointFeature(@Nullable String id, Map<String, Object> properties, @Nullable Long validTime, LatLng point) {
        super(id, properties, validTime);
        this.point = point;
    }

    public LatLng getPoint() {
        return point;
    }

    @Override
    public LatLng getPosition() {
        return point;
    }

    @Override
    public LatLngBounds getBounds() {
        return new LatLngBounds(point, point);
    }

    @Override
    protected Object getGeometry() {
        return point;
    }
}
