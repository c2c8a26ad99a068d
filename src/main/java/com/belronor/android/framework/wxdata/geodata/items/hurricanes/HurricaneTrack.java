package com.belronor.android.framework.wxdata.geodata.items.hurricanes;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

/**
 * The line a tropical cyclone has taken and is forecast to take.
 */
public class HurricaneTrack {

    private final ArrayList<GeoPoint> geoPoints;

    public HurricaneTrack(ArrayList<GeoPoint> geoPoints) {
        this.geoPoints = geoPoints;
    }

    public ArrayList<GeoPoint> getGeoPoints() {
        return geoPoints;
    }
}
