package com.weather.pangea.geom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Makes the points of a line continuous across the international date line: each point's longitude is moved by
 * whole turns so that it lies within 180 degrees of the point before it. A line from 170 to -170 becomes a line
 * from 170 to 190, 20 degrees long, instead of one running 340 degrees the other way around the world.
 */
@ThreadSafe
public class InternationalDateLineAdjuster {
    private static final double HALF_CIRCLE = 180.0;
    private static final double FULL_CIRCLE = 360.0;

    public List<LatLng> adjust(Collection<LatLng> points) {
        List<LatLng> result = new ArrayList<>(points.size());
        LatLng previous = null;
        for (LatLng point : points) {
            LatLng adjusted = point;
            if (previous != null) {
                double longitude = point.getLongitude();
                double difference = longitude - previous.getLongitude();
                if (Math.abs(difference) > HALF_CIRCLE) {
                    longitude -= Math.round(difference / FULL_CIRCLE) * FULL_CIRCLE;
                    adjusted = new LatLng(point.getLatitude(), longitude);
                }
            }
            result.add(adjusted);
            previous = adjusted;
        }
        return result;
    }
}
