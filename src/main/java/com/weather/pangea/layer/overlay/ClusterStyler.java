package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.cluster.Cluster;
import com.weather.pangea.model.feature.PointFeature;
import com.weather.pangea.model.overlay.Overlay;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Makes the overlay that draws a cluster of point features.
 */
public interface ClusterStyler {
    @CheckForNull
    Overlay style(Cluster<PointFeature> cluster, @Nullable ScreenBounds screenBounds);
}
