package com.belronor.android.framework.wxdata.geodata.items;

import com.google.android.maps.GeoPoint;

/**
 * A geodata item placed on the map.
 */
public abstract class GeoObject {

    protected String id;
    protected GeoPoint geoPoint;
    private int zoomLevel;

    protected GeoObject(String id, GeoPoint geoPoint) {
        this.id = id;
        this.geoPoint = geoPoint;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the point the item is drawn at, null for an item drawn by its own shape
     */
    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    /**
     * @return the lowest zoom level the item is shown on when the overlay is decluttered
     */
    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + (geoPoint != null
                ? " " + geoPoint.getLatitudeE6() + "," + geoPoint.getLongitudeE6() : "")
                + " z" + zoomLevel + "]";
    }
}
