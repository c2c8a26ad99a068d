package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.overlay.Overlay;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Makes the overlay that draws a feature.
 */
public interface FeatureStyler {
    /**
     * @return the overlay, null to draw nothing for the feature
     */
    @CheckForNull
    Overlay style(Feature feature, @Nullable ScreenBounds screenBounds);
}
