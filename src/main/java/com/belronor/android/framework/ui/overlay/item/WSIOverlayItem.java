package com.belronor.android.framework.ui.overlay.item;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * The base of the items drawn by the overlays of the map.
 */
public class WSIOverlayItem extends OverlayItem {

    public WSIOverlayItem(GeoPoint point) {
        super(point, null, null);
    }
}
