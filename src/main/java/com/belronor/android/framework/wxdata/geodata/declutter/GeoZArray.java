package com.belronor.android.framework.wxdata.geodata.declutter;

import android.util.Log;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;

import java.util.ArrayList;

/**
 * Class for a storing of the Geo objects, Z axe represent collection of the
 * geo-objects corresponded to the some zoom level.
 */
public class GeoZArray<T extends GeoObject> {
    /**
     * Zoom level k (1 to maxZoom) is stored at index k - 1.
     */
    private final static String TAG = GeoZArray.class.getSimpleName();
    protected ArrayList<ArrayList<T>> arrayOfZLevels;
    private int maxZoom;

    public GeoZArray(int maxZoom) {
        this.maxZoom = maxZoom;
        arrayOfZLevels = new ArrayList<ArrayList<T>>(maxZoom);
        for (int i = 0; i < maxZoom; i++) {
            arrayOfZLevels.add(new ArrayList<T>());
        }
    }

    public void addGeoObject(T geoObject) {
        // Levels outside 1 to maxZoom are logged and dropped.
        if (geoObject.getZoomLevel() <= 0 || geoObject.getZoomLevel() > maxZoom) {
            Log.e(TAG, "addGeoObject invalid z level = " + geoObject.getZoomLevel());
            return;
        }
        // the object is visible on its own zoom level and all higher ones
        for (int i = geoObject.getZoomLevel() - 1; i < maxZoom; i++) {
            ArrayList<T> levelArray = arrayOfZLevels.get(i);
            levelArray.add(geoObject);
        }
    }


    /**
     * zLevel is a 0-based index. The stored list itself is returned, so changes to it alter this
     * array.
     */
    public ArrayList<T> getGeoObjectsForZLevel(int zLevel) {
        return arrayOfZLevels.get(zLevel);
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    /**
     * Changes only the bound checked in addGeoObject. The number of level lists stays as built in
     * the constructor.
     */
    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

}
