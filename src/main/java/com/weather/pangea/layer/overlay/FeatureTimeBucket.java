package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * The features of one request time (and tile): loading until its download completes, has no data or fails. A failed
 * bucket counts as complete until it is retried.
 */
@NotThreadSafe
class FeatureTimeBucket {
    private enum State { LOADING, LOADED, FAILED }

    private final FeaturePool featurePool;
    private Collection<Feature> features = Collections.emptyList();
    private State state = State.LOADING;

    FeatureTimeBucket(FeaturePool featurePool) {
        this.featurePool = featurePool;
    }

    void onComplete(Iterable<Feature> newFeatures) {
        Collection<Feature> loaded = new ArrayList<>();
        for (Feature feature : newFeatures) {
            loaded.add(feature);
        }
        features = loaded;
        featurePool.addFeatures(loaded);
        state = State.LOADED;
    }

    void onNoData() {
        features = Collections.emptyList();
        state = State.LOADED;
    }

    void onError() {
        state = State.FAILED;
    }

    /**
     * Loads a failed bucket again; a loaded one keeps its features.
     */
    void retry() {
        if (state == State.FAILED) {
            state = State.LOADING;
        }
    }

    boolean isLoadComplete() {
        return state != State.LOADING;
    }

    Collection<Feature> getFeatures() {
        return features;
    }
}
