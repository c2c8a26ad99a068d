package com.weather.pangea.geom;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import static com.weather.pangea.internal.Preconditions.checkArgument;
import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * A rectangle of latitudes and longitudes. When the west (south west) longitude is greater than the east (north
 * east) longitude the bounds cross the international date line.
 */
@Immutable
public class LatLngBounds {
    private static final double FULL_CIRCLE = 360.0;
    private static final double MAX_LONGITUDE = 180.0;
    private static final double MAX_LATITUDE = 90.0;

    /**
     * The whole web mercator world, the bounds of the single tile at zoom 0.
     */
    public static final LatLngBounds WORLD = new LatLngBounds(new LatLng(-Tile.MAX_LATITUDE, -MAX_LONGITUDE),
            new LatLng(Tile.MAX_LATITUDE, MAX_LONGITUDE));

    private final LatLng southWest;
    private final LatLng northEast;

    public LatLngBounds(LatLng southWest, LatLng northEast) {
        this.southWest = checkNotNull(southWest, "southWest cannot be null");
        this.northEast = checkNotNull(northEast, "northEast cannot be null");
        checkArgument(southWest.getLatitude() <= northEast.getLatitude(),
                "south latitude (%s) cannot be greater than north latitude (%s)",
                southWest.getLatitude(), northEast.getLatitude());
    }

    public LatLng getSouthWest() {
        return southWest;
    }

    public LatLng getNorthEast() {
        return northEast;
    }

    public boolean crossesDateLine() {
        return southWest.getLongitude() > northEast.getLongitude();
    }

    /**
     * @return the width in degrees of longitude
     */
    public double getWidth() {
        return getEastUnwrapped() - southWest.getLongitude();
    }

    /**
     * @return the height in degrees of latitude
     */
    public double getHeight() {
        return northEast.getLatitude() - southWest.getLatitude();
    }

    public LatLng getCenter() {
        double latitude = (southWest.getLatitude() + northEast.getLatitude()) / 2.0;
        double longitude = southWest.getLongitude() + getWidth() / 2.0;
        return new LatLng(latitude, LatLng.wrapLongitude(longitude));
    }

    /**
     * The east longitude made greater than or equal to the west one.
     */
    double getEastUnwrapped() {
        return crossesDateLine() ? northEast.getLongitude() + FULL_CIRCLE : northEast.getLongitude();
    }

    public boolean intersects(LatLngBounds other) {
        return getIntersection(other) != null;
    }

    /**
     * @return the part of both bounds, null if they do not overlap. Where they overlap in two places (both
     * wrap around the world) the first overlap from the west of these bounds is returned.
     */
    @CheckForNull
    public LatLngBounds getIntersection(LatLngBounds other) {
        double south = Math.max(southWest.getLatitude(), other.southWest.getLatitude());
        double north = Math.min(northEast.getLatitude(), other.northEast.getLatitude());
        if (south > north) {
            return null;
        }
        double west = southWest.getLongitude();
        double east = getEastUnwrapped();
        if (east - west >= FULL_CIRCLE) {
            return fromUnwrapped(south, other.southWest.getLongitude(), north, other.getEastUnwrapped());
        }
        if (other.getWidth() >= FULL_CIRCLE) {
            return fromUnwrapped(south, west, north, east);
        }
        for (double shift = -FULL_CIRCLE; shift <= FULL_CIRCLE; shift += FULL_CIRCLE) {
            double otherWest = other.southWest.getLongitude() + shift;
            double otherEast = other.getEastUnwrapped() + shift;
            double overlapWest = Math.max(west, otherWest);
            double overlapEast = Math.min(east, otherEast);
            if (overlapWest <= overlapEast) {
                return fromUnwrapped(south, overlapWest, north, overlapEast);
            }
        }
        return null;
    }

    /**
     * @return bounds with the same center whose width and height are multiplied by {@code factor}
     */
    public LatLngBounds scale(double factor) {
        checkArgument(factor >= 0, "factor cannot be negative");
        LatLng center = getCenter();
        double halfHeight = getHeight() * factor / 2.0;
        double halfWidth = getWidth() * factor / 2.0;
        double south = Math.max(-MAX_LATITUDE, center.getLatitude() - halfHeight);
        double north = Math.min(MAX_LATITUDE, center.getLatitude() + halfHeight);
        if (halfWidth * 2.0 >= FULL_CIRCLE) {
            return new LatLngBounds(new LatLng(south, -MAX_LONGITUDE), new LatLng(north, MAX_LONGITUDE));
        }
        return fromUnwrapped(south, center.getLongitude() - halfWidth, north, center.getLongitude() + halfWidth);
    }

    private static LatLngBounds fromUnwrapped(double south, double west, double north, double east) {
        if (east - west >= FULL_CIRCLE) {
            return new LatLngBounds(new LatLng(south, -MAX_LONGITUDE), new LatLng(north, MAX_LONGITUDE));
        }
        return new LatLngBounds(new LatLng(south, LatLng.wrapLongitude(west)),
                new LatLng(north, LatLng.wrapLongitude(east)));
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LatLngBounds that = (LatLngBounds) o;
        return southWest.equals(that.southWest) && northEast.equals(that.northEast);
    }

    @Override
    public int hashCode() {
        return 31 * southWest.hashCode() + northEast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southWest=" + southWest + ", northEast=" + northEast + '}';
    }
}
