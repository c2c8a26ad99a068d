package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Every feature that the time buckets of a layer hold; a feature leaves it once no bucket holds it any more.
 */
@ThreadSafe
class FeaturePool {
    private final Set<Feature> features = Collections.newSetFromMap(new WeakHashMap<Feature, Boolean>());

    synchronized void addFeatures(Iterable<Feature> newFeatures) {
        for (Feature feature : newFeatures) {
            features.add(feature);
        }
    }

    synchronized Collection<Feature> getFeatures() {
        return new ArrayList<>(features);
    }
}
