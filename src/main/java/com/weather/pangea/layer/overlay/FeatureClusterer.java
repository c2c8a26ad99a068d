package com.weather.pangea.layer.overlay;

import android.os.Handler;

import com.weather.pangea.geom.cluster.Cluster;
import com.weather.pangea.geom.cluster.ClusterAlgorithm;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Clusters the point features of a feature layer at the map's zoom on a background thread and hands the result to
 * its listener through the handler: the features drawn as they are (other features and points alone in their
 * cluster), in their order, and the clusters of several points. Only the result of the latest request is handed on.
 */
@NotThreadSafe
class FeatureClusterer {
    private final ClusterAlgorithm<PointFeature> algorithm;
    private final ExecutorService executor;
    private final Handler handler;
    @Nullable
    private ClusterCompleteListener listener;
    private List<Feature> features = Collections.emptyList();
    private int zoom;
    private int clusteredZoom = -1;
    private int generation;
    private boolean destroyed;

    @SuppressWarnings("unchecked")
    FeatureClusterer(ClusterAlgorithm algorithm, ExecutorService executor, Handler handler) {
        this.algorithm = Preconditions.checkNotNull(algorithm, "algorithm cannot be null");
        this.executor = Preconditions.checkNotNull(executor, "executor cannot be null");
        this.handler = Preconditions.checkNotNull(handler, "handler cannot be null");
    }

    void setListener(ClusterCompleteListener listener) {
        this.listener = listener;
    }

    void setZoom(int zoom) {
        this.zoom = zoom;
    }

    void cluster(List<Feature> features) {
        this.features = new ArrayList<>(features);
        submit();
    }

    void clusterIfZoomStale() {
        if (zoom != clusteredZoom) {
            submit();
        }
    }

    void destroy() {
        destroyed = true;
        executor.shutdownNow();
    }

    private void submit() {
        if (destroyed) {
            return;
        }
        final List<Feature> toCluster = features;
        final int atZoom = zoom;
        final int request = ++generation;
        clusteredZoom = atZoom;
        executor.execute(() -> {
            List<PointFeature> points = new ArrayList<>();
            for (Feature feature : toCluster) {
                if (feature instanceof PointFeature) {
                    points.add((PointFeature) feature);
                }
            }
            Map<Feature, Boolean> clustered = new IdentityHashMap<>();
            List<Cluster<PointFeature>> clusters = new ArrayList<>();
            for (Cluster<PointFeature> cluster : algorithm.getClusters(points, atZoom)) {
                if (cluster.getSize() > 1) {
                    clusters.add(cluster);
                    for (PointFeature point : cluster.getItems()) {
                        clustered.put(point, Boolean.TRUE);
                    }
                }
            }
            List<Feature> unclustered = new ArrayList<>(toCluster.size());
            for (Feature feature : toCluster) {
                if (!clustered.containsKey(feature)) {
                    unclustered.add(feature);
                }
            }
            handler.post(() -> {
                if (!destroyed && request == generation && listener != null) {
                    listener.onClusterComplete(unclustered, clusters);
                }
            });
        });
    }

    interface ClusterCompleteListener {
        void onClusterComplete(Collection<Feature> features, Collection<Cluster<PointFeature>> clusters);
    }
}
