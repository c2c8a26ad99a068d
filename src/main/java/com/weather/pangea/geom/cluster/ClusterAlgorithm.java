package com.weather.pangea.geom.cluster;

import java.util.Collection;

/**
 * Groups items that lie close together at a zoom level.
 */
public interface ClusterAlgorithm<T extends ClusterItem> {
    /**
     * @return every item in exactly one cluster; an item with none near it is a cluster of its own
     */
    Collection<Cluster<T>> getClusters(Collection<T> items, int zoom);
}
