package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import javax.annotation.CheckForNull;

/**
 * Works out, once per feature, a value that filterers, sorters and stylers may read from {@link Feature#getComputed()}.
 */
public interface FeatureComputer {
    @CheckForNull
    Object compute(Feature feature);
}
