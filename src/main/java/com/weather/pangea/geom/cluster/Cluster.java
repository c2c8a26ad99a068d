package com.weather.pangea.geom.cluster;

import com.weather.pangea.geom.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Items grouped at a position: the position of the item the cluster grew from.
 */
@NotThreadSafe
public class Cluster<T extends ClusterItem> {
    private final LatLng position;
    private final List<T> items = new ArrayList<>();

    public Cluster(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public Collection<T> getItems() {
        return Collections.unmodifiableList(items);
    }

    public int getSize() {
        return items.size();
    }

    void add(T item) {
        items.add(item);
    }

    void remove(T item) {
        items.remove(item);
    }

    @Override
    public String toString() {
        return "Cluster{position=" + position + ", items=" + items + '}';
    }
}
