package com.weather.pangea.model.feature;

import com.weather.pangea.geom.Polyline;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Builds a {@link PolylineFeature}.
 */
@NotThreadSafe
public class PolylineFeatureBuilder extends AbstractFeatureBuilder<PolylineFeatureBuilder> {
    private Polyline polyline;

    public PolylineFeatureBuilder setPolyline(Polyline polyline) {
        this.polyline = Preconditions.checkNotNull(polyline, "polyline cannot be null");
        return this;
    }

    @Override
    PolylineFeatureBuilder getThis() {
        return this;
    }

    @Override
    public PolylineFeature build() {
        Preconditions.checkState(polyline != null, "Cannot build a feature without a polyline");
        return new PolylineFeature(id, properties, validTime, polyline);
    }
}
