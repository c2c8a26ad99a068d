package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import javax.annotation.concurrent.Immutable;

/**
 * Computes the bounds of a feature's geometry.
 */
@Immutable
public class DefaultFeatureComputer implements FeatureComputer {
    @Override
    public Object compute(Feature feature) {
        return feature.getBounds();
    }
}
