package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import java.util.Comparator;

/**
 * Orders the features of a feature layer; later features are drawn over earlier ones.
 */
public interface FeatureSorter extends Comparator<Feature> {
}
