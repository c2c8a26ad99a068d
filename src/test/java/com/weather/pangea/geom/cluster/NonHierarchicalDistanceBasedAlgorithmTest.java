package com.weather.pangea.geom.cluster;

import static org.junit.Assert.assertEquals;

import com.weather.pangea.geom.LatLng;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class NonHierarchicalDistanceBasedAlgorithmTest {
    private static ClusterItem at(double longitude) {
        LatLng position = new LatLng(0, longitude);
        return () -> position;
    }

    private static List<Integer> sizes(Collection<Cluster<ClusterItem>> clusters) {
        List<Integer> sizes = new ArrayList<>();
        for (Cluster<ClusterItem> cluster : clusters) {
            sizes.add(cluster.getSize());
        }
        return sizes;
    }

    @Test
    public void itemsJoinWithinTheDistanceInPixelsAtTheZoom() {
        // At zoom 0 with 256 pixel tiles a pixel is 360/256 degrees of longitude
        double pixel = 360.0 / 256;
        NonHierarchicalDistanceBasedAlgorithm<ClusterItem> algorithm = new NonHierarchicalDistanceBasedAlgorithm<>(10, 256);
        List<ClusterItem> items = Arrays.asList(at(0), at(9 * pixel), at(30 * pixel));

        assertEquals(Arrays.asList(2, 1), sizes(algorithm.getClusters(items, 0)));
        // One zoom in doubles the distances: nothing is within 10 pixels any more
        assertEquals(Arrays.asList(1, 1, 1), sizes(algorithm.getClusters(items, 1)));
    }

    @Test
    public void itemWithinReachOfTwoClustersGoesToTheNearer() {
        double pixel = 360.0 / 256;
        NonHierarchicalDistanceBasedAlgorithm<ClusterItem> algorithm = new NonHierarchicalDistanceBasedAlgorithm<>(10, 256);
        ClusterItem first = at(0);
        ClusterItem second = at(12 * pixel);
        ClusterItem between = at(8 * pixel);

        List<Cluster<ClusterItem>> clusters = new ArrayList<>(
                algorithm.getClusters(Arrays.asList(first, second, between), 0));

        assertEquals(2, clusters.size());
        assertEquals(Arrays.asList(first), new ArrayList<>(clusters.get(0).getItems()));
        assertEquals(Arrays.asList(second, between), new ArrayList<>(clusters.get(1).getItems()));
    }
}
