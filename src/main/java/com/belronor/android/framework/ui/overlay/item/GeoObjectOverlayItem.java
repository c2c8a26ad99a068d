/*
 * Base for map items that wrap a GeoObject: the item is positioned at the object's GeoPoint, keeps
 * the given marker, and records the screen point of its last draw for getStartX and getStartY.
 * Subclasses call super.draw first, so those fields are current before they paint.
 */
package com.belronor.android.framework.ui.overlay.item;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.utils.MapRect;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;

public abstract class GeoObjectOverlayItem<T extends GeoObject> extends WSIOverlayItem {

    protected T geoObject;

    protected int startX;
    protected int startY;

    public GeoObjectOverlayItem( T geoObject, Drawable marker ) {
        super( geoObject.getGeoPoint() );

        this.geoObject = geoObject;
        mMarker = marker;
    }

    public void draw( Canvas canvas, int zoomLevel, int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
    }

    public abstract String getDescription( Resources res );

    public abstract boolean supportsCallout();

    /**
     * Latitude and longitude differences in E6 units are squared and summed with no square root,
     * so the result only ranks nearness; offsets of 1000 and 2000 give 5,000,000.
     */
    public double squaredDistanceTo( GeoPoint g )
    {
        return Math.pow(g.getLatitudeE6() - mPoint.getLatitudeE6(), 2) +
                Math.pow(g.getLongitudeE6() - mPoint.getLongitudeE6(), 2) ;
    }

    public boolean isTouched( MapRect touchedRegion ) {
        return touchedRegion.contains( mPoint );
    }

    public void positionMap( WSIMapView map, GeoPoint defaultPosition ) {
        map.animateTo(mPoint);
    }

    public T getGeoObject() {
        return geoObject;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }
}
