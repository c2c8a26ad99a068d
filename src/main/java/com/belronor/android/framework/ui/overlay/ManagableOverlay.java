package com.belronor.android.framework.ui.overlay;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.utils.MapRect;

/**
 * The overlay that {@link WSIMapView} manages: it is drawn for the visible part of the map,
 * is told of zoom and size changes and takes taps as touched regions of the map.
 */
public abstract class ManagableOverlay extends Overlay {

    protected final WSIMapView map;

    public ManagableOverlay(WSIMapView map) {
        this.map = map;
    }

    /**
     * Draws the overlay.
     *
     * @param canvas      the canvas to draw on
     * @param map         the map view
     * @param matrix      the transformation of the pixel coordinates, may be null
     * @param topLeft     the top left point of the visible map
     * @param bottomRight the bottom right point of the visible map
     */
    public void draw(Canvas canvas, MapView map, Matrix matrix, GeoPoint topLeft, GeoPoint bottomRight) {
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!shadow) {
            Projection projection = mapView.getProjection();
            draw(canvas, mapView, null, projection.fromPixels(0, 0),
                    projection.fromPixels(mapView.getWidth(), mapView.getHeight()));
        }
    }

    public abstract ZoomReaction getActionOnZoom();

    public void onZoomLevelChanged(MapView map) {
    }

    public void onSizeChanged() {
    }

    /**
     * Handles a tap on the map.
     *
     * @param touchRegion the touched region of the map
     * @param mapView     the map view
     * @return true if the tap was handled
     */
    public boolean onTap(MapRect touchRegion, MapView mapView) {
        return false;
    }

    public void invalidate() {
        map.postInvalidate();
    }

    public void invalidate(long delayMillis) {
        map.postInvalidateDelayed(delayMillis);
    }

    public static void drawAt(Canvas canvas, Drawable drawable, int x, int y) {
        drawAt(canvas, drawable, x, y, false);
    }
}
