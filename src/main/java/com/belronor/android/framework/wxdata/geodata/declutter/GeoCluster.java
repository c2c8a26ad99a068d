package com.belronor.android.framework.wxdata.geodata.declutter;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.util.ArrayList;

/**
 * Geo objects that overlap at the lowest zoom level. The first one, the top, is shown from
 * zoom level 1; each next one from the first zoom level at which it stands clear of those
 * already shown there.
 */
public class GeoCluster<T extends GeoObject> {
    private static final int MIN_PIXEL_DISTANCE = 64;

    ArrayList<T> geoObjects = new ArrayList<T>();
    private GeoZArray<T> zArray;

    public GeoCluster(T top, GeoZArray<T> zArray) {
        this.zArray = zArray;
        top.setZoomLevel(1);
        geoObjects.add(top);
        zArray.addGeoObject(top);
    }

    public void addGeoObject(T geo) {
        int zoomLevel = 1;
        while (zoomLevel < zArray.getMaxZoom() && !standsClear(geo, zoomLevel)) {
            zoomLevel++;
        }
        geo.setZoomLevel(zoomLevel);
        geoObjects.add(geo);
        zArray.addGeoObject(geo);
    }

    private boolean standsClear(T geo, int zoomLevel) {
        geo.setZoomLevel(zoomLevel);
        for (T shown : geoObjects) {
            if (shown.getZoomLevel() <= zoomLevel
                    && ServiceUtils.calculatePixelDistance(geo, shown) < MIN_PIXEL_DISTANCE) {
                return false;
            }
        }
        return true;
    }

    public T getTop() {
        return geoObjects.get(0);
    }
}
