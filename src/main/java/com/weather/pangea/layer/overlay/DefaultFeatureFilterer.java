package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.feature.Feature;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Shows every feature.
 */
@Immutable
public class DefaultFeatureFilterer implements FeatureFilterer {
    @Override
    public boolean isVisible(Feature feature, @Nullable ScreenBounds screenBounds) {
        return true;
    }
}
