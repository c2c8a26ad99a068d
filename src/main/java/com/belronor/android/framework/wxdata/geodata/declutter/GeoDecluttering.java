/*
 * Groups geo objects into clusters and keeps, per zoom level, a sorted list of the objects to
 * show. prepareDeclutter walks the list once: each object joins the first cluster whose top lies
 * within 64 pixels of it, or starts a new cluster. Every new cluster is handed the same 16-level
 * GeoZArray, whose level lists are then each sorted with a ReverseComparator.
 * getObjectsForZoomLevel reads those lists afterwards.
 */
package com.belronor.android.framework.wxdata.geodata.declutter;

import android.util.Log;

import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.utils.ReverseComparator;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoDecluttering<T extends GeoObject & Comparable<T>> {
    private final static String TAG = GeoDecluttering.class.getSimpleName();
    private static final int MAX_ZOOM_LEVEL = 16;
    private GeoZArray<T> zArray = new GeoZArray<T>(MAX_ZOOM_LEVEL);
    private ArrayList<GeoCluster<T>> clusters = new ArrayList<GeoCluster<T>>();
    private List<T> geoObjects;

    public GeoDecluttering(List<T> geoObjects) {
        this.geoObjects = geoObjects;
    }

    public void prepareDeclutter() {
        for (T geo : geoObjects) {
            GeoCluster<T> cluster = findCluster(geo);
            if (cluster == null) {
                clusters.add(new GeoCluster<T>(geo, zArray));
            } else {
                cluster.addGeoObject(geo);
            }
        }
        Comparator<T> comparator = new ReverseComparator<T>();
        for (ArrayList<T> z : zArray.arrayOfZLevels) {
            Collections.sort(z, comparator);
        }
    }

    private GeoCluster<T> findCluster(T geo) {
        GeoCluster<T> result = null;
        // Each object is reset to zoom level 1 before the distance test; the first cluster closer
        // than 64 pixels wins, not the nearest one.
        geo.setZoomLevel(1);
        for (GeoCluster<T> cluster : clusters) {
            int d1 = ServiceUtils.calculatePixelDistance(geo, cluster.getTop());
            if (d1 < 64) {
                result = cluster;
                break;
            }
        }
        return result;
    }

    public List<T> getObjectsForZoomLevel(int zoomLevel) {
        // Maps a zoom level to a list index capped at 15: zoom 3 gives min(4,16)-1 = 3 and zoom 20
        // gives 15; zoomLevel must be at least 0.
        int z = Math.min(zoomLevel + 1, zArray.getMaxZoom()) - 1;
        return zArray.getGeoObjectsForZLevel(z);
    }

    public void logStatistics() {
        // Reads the first object's class, so the list must not be empty.
        Log.d(TAG, "statistics: " + geoObjects.get(0).getClass().getSimpleName() + " #objects = " + geoObjects.size());
        Log.d(TAG, "\t#clusters = " + clusters.size());
        for (int i = 0; i < clusters.size(); i++) {
            GeoCluster<T> cluster = clusters.get(i);
            Log.d(TAG, "\t\t#cluster = " + i + "; #objects = " + cluster.geoObjects.size() + "; top = " + cluster.getTop());
            for (T geo : cluster.geoObjects) {
                Log.d(TAG, "\t\t\tgeo = " + geo);
            }
        }
        Log.d(TAG, "statistics: zoom level distribution: " + zArray.getMaxZoom() + " Z levels");
        for (int i = 0; i < zArray.getMaxZoom(); i++) {
            ArrayList<T> geos = zArray.arrayOfZLevels.get(i);
            if (geos.isEmpty()) {
                Log.d(TAG, "\tno items in zoom level " + (i + 1));
            } else {
                Log.d(TAG, "\tzoom level = " + (i + 1) + "; #geos = " + geos.size());
                for (T geo : geos) {
                    Log.d(TAG, "\t\tgeo = " + geo);
                }
            }
        }
    }
}
