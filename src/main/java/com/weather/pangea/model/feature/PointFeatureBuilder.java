package com.weather.pangea.model.feature;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Builds a {@link PointFeature}.
 */
@NotThreadSafe
public class PointFeatureBuilder extends AbstractFeatureBuilder<PointFeatureBuilder> {
    private LatLng point;

    public PointFeatureBuilder setGeoPoint(LatLng point) {
        this.point = Preconditions.checkNotNull(point, "point cannot be null");
        return this;
    }

    @Override
    PointFeatureBuilder getThis() {
        return this;
    }

    @Override
    public PointFeature build() {
        Preconditions.checkState(point != null, "Cannot build a feature without a point");
        return new PointFeature(id, properties, validTime, point);
    }
}
