package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.feature.Feature;

import javax.annotation.Nullable;

/**
 * Decides which features a feature layer shows.
 */
public interface FeatureFilterer {
    /**
     * @param screenBounds the bounds and zoom of the map, null before the map reported them
     */
    boolean isVisible(Feature feature, @Nullable ScreenBounds screenBounds);
}
