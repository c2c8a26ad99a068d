package com.belronor.android.framework.app.ui.fragment;

import android.view.ViewGroup;

import com.belronor.mapsdk.map.WSIMapView;

/**
 * The host activity, which holds the one map view of the application and lends it to the screen that shows a map.
 */
public interface WSIMapViewHolder {

    /**
     * Puts the map view into the screen's container.
     *
     * @param features what the screen uses of the map
     * @param animate whether the map view comes in animated
     * @return the map view
     */
    WSIMapView addMapView(ViewGroup container, int features, boolean animate);

    /**
     * Takes the map view back from the screen's container.
     */
    void removeMapView(ViewGroup container, int features, WSIMapView mapView, boolean animate);
}
