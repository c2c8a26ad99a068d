package com.belronor.android.framework.wxdata.geodata.items.hurricanes;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

/**
 * The area a tropical cyclone's centre is forecast to pass, drawn filled with its colour.
 */
public class HurricaneForecastCone extends HurricaneTrack {

    private final int color;

    public HurricaneForecastCone(ArrayList<GeoPoint> geoPoints, int color) {
        super(geoPoints);
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
