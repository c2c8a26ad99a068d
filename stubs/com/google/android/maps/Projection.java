// Stand-in for com.google.android.maps.Projection (Google Maps v1 add-on): converts between screen pixels
// and points on the map.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
