package com.weather.pangea.map;

import android.graphics.PointF;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.MapRect;

import javax.annotation.concurrent.Immutable;

/**
 * The map's projection, spherical Web Mercator: a projected point is in meters on the sphere, x growing to the
 * east from the prime meridian and y, as on a screen, to the south from the equator. The graphics draw in these
 * coordinates.
 */
@Immutable
public class PangeaCoordProvider {
    static final double EARTH_RADIUS_METERS = 6378137.0;

    public MapRect getProjectedRectForLatLngBounds(LatLngBounds bounds) {
        LatLng southWest = bounds.getSouthWest();
        LatLng northEast = bounds.getNorthEast();
        double east = northEast.getLongitude();
        if (east < southWest.getLongitude()) {
            east += 360; // crosses the date line: keep the rect contiguous
        }
        return new MapRect((float) projectLatitude(northEast.getLatitude()), (float) projectLongitude(east),
                (float) projectLatitude(southWest.getLatitude()), (float) projectLongitude(southWest.getLongitude()));
    }

    public LatLng getLatLngForProjectedPoint(PointF point) {
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(-point.y / EARTH_RADIUS_METERS)) - Math.PI / 2);
        return LatLng.makeValid(latitude, Math.toDegrees(point.x / EARTH_RADIUS_METERS));
    }

    /**
     * @return the meters on the ground that one projected unit spans at the latitude
     */
    public double getMetersPerMapPointAtLatitude(double latitude) {
        return Math.cos(Math.toRadians(latitude));
    }

    private static double projectLongitude(double longitude) {
        return EARTH_RADIUS_METERS * Math.toRadians(longitude);
    }

    private static double projectLatitude(double latitude) {
        return -EARTH_RADIUS_METERS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
