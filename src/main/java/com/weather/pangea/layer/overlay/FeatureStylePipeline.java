package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.cluster.Cluster;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;
import com.weather.pangea.model.overlay.Overlay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Turns the features of a feature layer into overlays: filters, sorts, then styles them. A feature's overlay is kept
 * until its style is cleared, so that an unchanged feature keeps its overlay between renders.
 */
@NotThreadSafe
class FeatureStylePipeline {
    private final FeatureFilterer featureFilterer;
    private final FeatureSorter featureSorter;
    private final FeatureStyler featureStyler;
    private final ClusterStyler clusterStyler;
    private final Map<Feature, Overlay> styledFeatures = new WeakHashMap<>();
    @Nullable
    private ScreenBounds screenBounds;

    FeatureStylePipeline(FeatureFilterer featureFilterer, FeatureSorter featureSorter, FeatureStyler featureStyler,
                         ClusterStyler clusterStyler) {
        this.featureFilterer = Preconditions.checkNotNull(featureFilterer, "featureFilterer cannot be null");
        this.featureSorter = Preconditions.checkNotNull(featureSorter, "featureSorter cannot be null");
        this.featureStyler = Preconditions.checkNotNull(featureStyler, "featureStyler cannot be null");
        this.clusterStyler = Preconditions.checkNotNull(clusterStyler, "clusterStyler cannot be null");
    }

    List<Feature> sortAndFilter(Collection<Feature> features) {
        List<Feature> result = new ArrayList<>(features.size());
        for (Feature feature : features) {
            if (featureFilterer.isVisible(feature, screenBounds)) {
                result.add(feature);
            }
        }
        Collections.sort(result, featureSorter);
        return result;
    }

    List<Overlay> getOverlays(Collection<Feature> features) {
        List<Overlay> overlays = new ArrayList<>(features.size());
        for (Feature feature : features) {
            Overlay overlay = styledFeatures.get(feature);
            if (overlay == null && !styledFeatures.containsKey(feature)) {
                overlay = featureStyler.style(feature, screenBounds);
                styledFeatures.put(feature, overlay);
            }
            if (overlay != null) {
                overlays.add(overlay);
            }
        }
        return overlays;
    }

    List<Overlay> getOverlaysForClusters(Collection<Cluster<PointFeature>> clusters) {
        List<Overlay> overlays = new ArrayList<>(clusters.size());
        for (Cluster<PointFeature> cluster : clusters) {
            Overlay overlay = clusterStyler.style(cluster, screenBounds);
            if (overlay != null) {
                overlays.add(overlay);
            }
        }
        return overlays;
    }

    void clearStyle(Iterable<Feature> features) {
        for (Feature feature : features) {
            styledFeatures.remove(feature);
        }
    }

    void setScreenBounds(ScreenBounds screenBounds) {
        this.screenBounds = screenBounds;
    }

    /**
     * @return true once the map has reported its bounds
     */
    boolean canProcess() {
        return screenBounds != null;
    }
}
