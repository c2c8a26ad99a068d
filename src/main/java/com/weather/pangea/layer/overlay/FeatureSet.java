package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;

/**
 * The features of a feature layer, in the order they were added.
 */
@NotThreadSafe
class FeatureSet {
    private final Set<Feature> features = new LinkedHashSet<>();

    FeatureSet(EventBus eventBus) {
        // The set tells no one of its changes; the layer renders after each
    }

    /**
     * @return true if a feature was added
     */
    boolean addFeatures(Iterable<Feature> toAdd) {
        boolean changed = false;
        for (Feature feature : toAdd) {
            changed |= features.add(feature);
        }
        return changed;
    }

    /**
     * @return true if a feature was removed
     */
    boolean removeFeatures(Iterable<Feature> toRemove) {
        boolean changed = false;
        for (Feature feature : toRemove) {
            changed |= features.remove(feature);
        }
        return changed;
    }

    /**
     * @return true if there were features
     */
    boolean clear() {
        boolean changed = !features.isEmpty();
        features.clear();
        return changed;
    }

    Collection<Feature> getFeatures() {
        return Collections.unmodifiableList(new ArrayList<>(features));
    }

    Collection<Feature> findFeaturesAt(LatLngBounds bounds) {
        Collection<Feature> found = new ArrayList<>();
        for (Feature feature : features) {
            if (feature.intersects(bounds)) {
                found.add(feature);
            }
        }
        return found;
    }
}
