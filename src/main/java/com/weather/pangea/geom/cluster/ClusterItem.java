package com.weather.pangea.geom.cluster;

import com.weather.pangea.geom.LatLng;

/**
 * Something at a position on the map that a {@link ClusterAlgorithm} may group with the items near it.
 */
public interface ClusterItem {
    LatLng getPosition();
}
