package com.belronor.android.framework.wxdata.geodata.items;

import android.os.Parcel;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.ui.utils.MapRect;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A closed polygon of geo points (E6 micro-degrees) with its bounds.
 * Polygons read from a parcel share equal vertices through a pool, which is freed
 * once the whole parcel is read.
 */
public class GeoPolygonArea {

    private static final HashMap<Long, GeoPoint> pool = new HashMap<Long, GeoPoint>();

    private final ArrayList<GeoPoint> geoPoints;
    private MapRect bounds;

    public GeoPolygonArea(ArrayList<GeoPoint> geoPoints) {
        this.geoPoints = geoPoints;
    }

    public ArrayList<GeoPoint> getGeoPoints() {
        return geoPoints;
    }

    /**
     * @return the bounds: left/right are longitudes, top/bottom latitudes (top the northern one)
     */
    public MapRect getBounds() {
        if (bounds == null) {
            int left = Integer.MAX_VALUE, top = Integer.MIN_VALUE;
            int right = Integer.MIN_VALUE, bottom = Integer.MAX_VALUE;
            for (GeoPoint p : geoPoints) {
                left = Math.min(left, p.getLongitudeE6());
                right = Math.max(right, p.getLongitudeE6());
                top = Math.max(top, p.getLatitudeE6());
                bottom = Math.min(bottom, p.getLatitudeE6());
            }
            bounds = new MapRect(left, top, right, bottom);
        }
        return bounds;
    }

    public void writeToParcel(Parcel dest) {
        dest.writeInt(geoPoints.size());
        for (GeoPoint p : geoPoints) {
            dest.writeInt(p.getLatitudeE6());
            dest.writeInt(p.getLongitudeE6());
        }
    }

    public static GeoPolygonArea readFromParcel(Parcel in) {
        int count = in.readInt();
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>(count);
        synchronized (pool) {
            for (int i = 0; i < count; i++) {
                int lat = in.readInt();
                int lon = in.readInt();
                Long key = ((long) lat << 32) | (lon & 0xFFFFFFFFL);
                GeoPoint p = pool.get(key);
                if (p == null) {
                    p = new GeoPoint(lat, lon);
                    pool.put(key, p);
                }
                points.add(p);
            }
        }
        return new GeoPolygonArea(points);
    }

    /**
     * Frees the vertices pool filled while reading polygons from a parcel.
     */
    public static void freePool() {
        synchronized (pool) {
            pool.clear();
        }
    }
}
