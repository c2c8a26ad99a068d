// Stand-in for com.google.android.maps.OverlayItem (Google Maps v1 add-on): a marker at a point of the map.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

    protected final GeoPoint mPoint;
    protected final String mTitle;
    protected final String mSnippet;
    protected Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public Drawable getMarker(int stateBitset) {
        return mMarker;
    }
}
