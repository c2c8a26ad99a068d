package com.belronor.android.framework.ui.utils;

import com.google.android.maps.GeoPoint;

/**
 * A rectangle on the map in micro-degrees: left and right are longitudes, top (north) and bottom
 * are latitudes, so top >= bottom. A rectangle crossing the date change meridian has left > right.
 * A new empty rectangle grows to the bounds given to {@link #correctBounds(MapRect)}.
 */
public class MapRect {

    private static final long FULL_CIRCLE_E6 = 360000000L;
    private static final long HALF_CIRCLE_E6 = 180000000L;

    public int left;
    public int top;
    public int right;
    public int bottom;

    public MapRect() {
        set(Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public MapRect(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLatitudeSpan() {
        return top - bottom;
    }

    public int getLongitudeSpan() {
        return (int) (unwrappedRight() - left);
    }

    public GeoPoint getCenter() {
        long lon = (left + unwrappedRight()) / 2;
        if (lon > HALF_CIRCLE_E6) {
            lon -= FULL_CIRCLE_E6;
        }
        return new GeoPoint((int) (((long) top + bottom) / 2), (int) lon);
    }

    /**
     * Grows this rectangle to take in the given one.
     */
    public void correctBounds(MapRect bounds) {
        left = Math.min(left, bounds.left);
        top = Math.max(top, bounds.top);
        right = Math.max(right, bounds.right);
        bottom = Math.min(bottom, bounds.bottom);
    }

    /**
     * A rectangle wider than half of the world is taken as bounds lying on both sides of the date
     * change meridian: it then spans over that meridian instead.
     */
    public void checkForDateChangeMeridianCross() {
        if (left <= right && (long) right - left > HALF_CIRCLE_E6) {
            int west = left;
            left = right;
            right = west;
        }
    }

    public boolean contains(GeoPoint point) {
        int lat = point.getLatitudeE6();
        if (lat > top || lat < bottom) {
            return false;
        }
        long lon = point.getLongitudeE6();
        long r = unwrappedRight();
        return left <= lon && lon <= r || left <= lon + FULL_CIRCLE_E6 && lon + FULL_CIRCLE_E6 <= r;
    }

    public boolean intersects(MapRect other) {
        if (other.bottom > top || other.top < bottom) {
            return false;
        }
        long r = unwrappedRight();
        long otherRight = other.unwrappedRight();
        for (long shift = -FULL_CIRCLE_E6; shift <= FULL_CIRCLE_E6; shift += FULL_CIRCLE_E6) {
            if (other.left + shift <= r && otherRight + shift >= left) {
                return true;
            }
        }
        return false;
    }

    private long unwrappedRight() {
        return right < left ? right + FULL_CIRCLE_E6 : right;
    }

    @Override
    public String toString() {
        return "MapRect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
