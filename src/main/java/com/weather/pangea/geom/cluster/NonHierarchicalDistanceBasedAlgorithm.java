package com.weather.pangea.geom.cluster;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Clusters items by their distance in screen pixels at the zoom. Items are taken in order; each item not yet taken
 * starts a cluster, and every item within the clustering distance of it on both axes joins that cluster, unless it
 * is already in a cluster whose centre is nearer. The clusters do not depend on those of other zoom levels.
 */
@ThreadSafe
public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> implements ClusterAlgorithm<T> {
    private final int distance;
    private final int tileSize;

    /**
     * @param distance the clustering distance in pixels
     * @param tileSize the size of a map tile in pixels, which gives the size of the world at each zoom
     */
    public NonHierarchicalDistanceBasedAlgorithm(int distance, int tileSize) {
        Preconditions.checkArgument(distance > 0, "distance must be positive");
        Preconditions.checkArgument(tileSize > 0, "tileSize must be positive");
        this.distance = distance;
        this.tileSize = tileSize;
    }

    @Override
    public Collection<Cluster<T>> getClusters(Collection<T> items, int zoom) {
        double worldSize = tileSize * Math.pow(2, zoom);
        List<T> itemList = new ArrayList<>(items);
        double[][] points = new double[itemList.size()][];
        for (int i = 0; i < points.length; i++) {
            points[i] = project(itemList.get(i).getPosition(), worldSize);
        }
        Map<T, Cluster<T>> clusterOf = new IdentityHashMap<>();
        Map<T, Double> distanceOf = new IdentityHashMap<>();
        boolean[] taken = new boolean[points.length];
        List<Cluster<T>> clusters = new ArrayList<>();
        for (int i = 0; i < points.length; i++) {
            if (taken[i]) {
                continue;
            }
            T center = itemList.get(i);
            Cluster<T> cluster = new Cluster<>(center.getPosition());
            clusters.add(cluster);
            for (int j = 0; j < points.length; j++) {
                double dx = Math.abs(points[j][0] - points[i][0]);
                double dy = Math.abs(points[j][1] - points[i][1]);
                if (dx > distance || dy > distance) {
                    continue;
                }
                T item = itemList.get(j);
                double squared = dx * dx + dy * dy;
                Cluster<T> existing = clusterOf.get(item);
                if (existing != null) {
                    if (distanceOf.get(item) <= squared) {
                        continue;
                    }
                    existing.remove(item);
                }
                taken[j] = true;
                cluster.add(item);
                clusterOf.put(item, cluster);
                distanceOf.put(item, squared);
            }
        }
        List<Cluster<T>> result = new ArrayList<>(clusters.size());
        for (Cluster<T> cluster : clusters) {
            if (cluster.getSize() > 0) {
                result.add(cluster);
            }
        }
        return result;
    }

    private static double[] project(LatLng position, double worldSize) {
        double x = (position.getLongitude() / 360.0 + 0.5) * worldSize;
        double latitude = Math.max(-Tile.MAX_LATITUDE, Math.min(Tile.MAX_LATITUDE, position.getLatitude()));
        double sinLat = Math.sin(Math.toRadians(latitude));
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        return new double[] {x, y};
    }
}
