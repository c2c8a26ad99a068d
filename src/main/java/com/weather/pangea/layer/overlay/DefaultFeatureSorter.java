package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;
import com.weather.pangea.model.feature.PolylineFeature;

import javax.annotation.concurrent.Immutable;

/**
 * Draws areas first, then lines, then points, so that nothing hides a smaller feature.
 */
@Immutable
public class DefaultFeatureSorter implements FeatureSorter {
    @Override
    public int compare(Feature first, Feature second) {
        return Integer.compare(rank(first), rank(second));
    }

    private static int rank(Feature feature) {
        if (feature instanceof PointFeature) {
            return 2;
        }
        return feature instanceof PolylineFeature ? 1 : 0;
    }
}
