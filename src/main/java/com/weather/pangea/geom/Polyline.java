package com.weather.pangea.geom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import static com.weather.pangea.internal.Preconditions.checkArgument;
import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * A line through two or more points.
 */
@Immutable
public class Polyline {
    private final List<LatLng> points;

    public Polyline(List<LatLng> points) {
        checkNotNull(points, "points cannot be null");
        checkArgument(points.size() >= 2, "a polyline needs at least two points");
        this.points = Collections.unmodifiableList(new ArrayList<>(points));
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * @return true if the line ends where it starts, so it can be the ring of a polygon
     */
    public boolean isClosed() {
        return points.size() > 2 && points.get(0).equals(points.get(points.size() - 1));
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return points.equals(((Polyline) o).points);
    }

    @Override
    public int hashCode() {
        return points.hashCode();
    }

    @Override
    public String toString() {
        return "Polyline{points=" + points + '}';
    }
}
