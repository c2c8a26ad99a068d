package com.weather.pangea.model.feature;

import com.weather.pangea.geom.Polygon;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Builds a {@link PolygonFeature}.
 */
@NotThreadSafe
public class PolygonFeatureBuilder extends AbstractFeatureBuilder<PolygonFeatureBuilder> {
    private Polygon polygon;

    public PolygonFeatureBuilder setPolygon(Polygon polygon) {
        this.polygon = Preconditions.checkNotNull(polygon, "polygon cannot be null");
        return this;
    }

    @Override
    PolygonFeatureBuilder getThis() {
        return this;
    }

    @Override
    public PolygonFeature build() {
        Preconditions.checkState(polygon != null, "Cannot build a feature without a polygon");
        return new PolygonFeature(id, properties, validTime, polygon);
    }
}
