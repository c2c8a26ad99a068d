package com.weather.pangea.geom;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A point on the earth in degrees. The longitude may lie outside -180 to 180 for points of a shape that was
 * unwrapped across the international date line; {@link #makeValid(double, double)} brings a point into range.
 */
@Immutable
public class LatLng {
    private static final double MAX_LATITUDE = 90.0;
    private static final double MAX_LONGITUDE = 180.0;
    private static final double FULL_CIRCLE = 360.0;

    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Creates a point with the latitude clamped to -90 to 90 and the longitude wrapped into -180 to 180.
     */
    public static LatLng makeValid(double latitude, double longitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        return new LatLng(lat, wrapLongitude(longitude));
    }

    static double wrapLongitude(double longitude) {
        if (longitude >= -MAX_LONGITUDE && longitude <= MAX_LONGITUDE) {
            return longitude;
        }
        double wrapped = (longitude + MAX_LONGITUDE) % FULL_CIRCLE;
        if (wrapped < 0) {
            wrapped += FULL_CIRCLE;
        }
        return wrapped - MAX_LONGITUDE;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LatLng that = (LatLng) o;
        return Double.compare(that.latitude, latitude) == 0 && Double.compare(that.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude);
        int result = (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(longitude);
        return 31 * result + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "LatLng{latitude=" + latitude + ", longitude=" + longitude + '}';
    }
}
