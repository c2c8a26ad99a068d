/*
 * Draws a hurricane on the map as its forecast cone, filled with the cone's color, and its track
 * as a white round-capped line on top. Both shapes go through one helper that projects geo points
 * to pixels and builds a path, shifting points that jump across the map's horizontal wrap. The
 * paint, path and point are static and shared by every instance, so each drawing step sets the
 * paint style and color just before it draws.
 */
package com.belronor.android.framework.ui.overlay.item.hurricane;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.item.GeoObjectOverlayItem;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.Hurricane;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricaneForecastCone;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricaneTrack;

import java.util.ArrayList;

/**
 * Defines realization of Hurricane object layers rendering. This class draws
 * Hurricane object with cone and track lines.
 */
public class HurricaneItem extends GeoObjectOverlayItem<Hurricane> {

    private static final String TAG = HurricaneItem.class.getSimpleName();

    /**
     * Track stroke width in dip, converted to pixels once in the static initializer.
     */
    private static final double HURRICANE_TRACK_LINE_WIDTH = 3.33;
    /**
     * Shared by cone and track drawing: style and color are reset before each use, while stroke
     * width and cap stay as set at class load.
     */
    private static final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.DITHER_FLAG);
    private WSIMapView map;
    /**
     * Scratch point and path reused on every call, so no new objects are created per draw.
     */
    private static final Point point = new Point();
    private static final Path path = new Path();

    public HurricaneItem(Hurricane geoObject, Drawable drawable, WSIMapView map) {
        super(geoObject, drawable);

        this.map = map;
    }

    @Override
    public void draw(Canvas canvas, int zoomLevel, int startX, int startY) {
        super.draw(canvas, zoomLevel, startX, startY);

        if (ConfigInfo.DEBUG) {
            Log.d(TAG,
                    "draw: hurricane = " + geoObject.getId() + " "
                            + geoObject.getName());
        }
        // The cone is drawn before the track so the white track line lies over the filled cone.
        drawCones(canvas);
        drawTrack(canvas);
    }

    static {
        trackPaint.setStrokeWidth(UnitsConvertor
                .convertDipToPx(HURRICANE_TRACK_LINE_WIDTH));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void drawTrack(Canvas canvas) {

        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "drawTrack");
        }
        HurricaneTrack track = geoObject.getTrack();
        if (track != null) {
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setColor(Color.WHITE);
            drawHurricaneCoords(canvas, track.getGeoPoints());
        }
    }

    private void drawCones(Canvas canvas) {

        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "drawCones");
        }
        HurricaneForecastCone cone = geoObject.getForecastCone();
        if (cone != null) {
            trackPaint.setStyle(Paint.Style.FILL);
            trackPaint.setColor(cone.getColor());
            drawHurricaneCoords(canvas, cone.getGeoPoints());
        }
    }

    private void drawHurricaneCoords(Canvas canvas,
            ArrayList<? extends GeoPoint> geoPoints) {
        // Clears the previous shape; point.x starts at 0 so preX has a value on the first pass,
        // where the point is only moved to.
        path.rewind();
        point.x = 0;
        boolean first = true;
        for (GeoPoint geo : geoPoints) {
            int preX = point.x;
            map.getProjection().toPixels(geo, point);
            if (first) {
                first = false;
                path.moveTo(point.x, point.y);
            } else {

                // Shift points jumping across the map wrap back, so the
                // polygon is not drawn as a zigzag pattern

                int diff = Math.abs(point.x - preX);
                int pixelMapSize = map.getPixelMapSize();
                int pixelMapSizeClipped = (int) (0.9 * pixelMapSize);

                // When consecutive x values differ by more than 90% of the map's pixel size, a
                // non-negative x is reduced and a negative x increased by whole map sizes. For
                // example, with size 1000 and limit 900, preX 50 and x 980 give diff 930, so x
                // becomes -20, diff drops to 30 and the loop stops.
                if (diff > pixelMapSizeClipped) {
                    while (diff > pixelMapSizeClipped) {
                        point.x += point.x >= 0 ? -pixelMapSize
                                : pixelMapSize;
                        diff -= pixelMapSizeClipped;
                    }
                }
                path.lineTo(point.x, point.y);
            }
        }
        canvas.drawPath(path, trackPaint);
    }

    @Override
    public String getDescription(Resources res) {
        // The shape itself has no description text and offers no callout.
        return null;
    }

    @Override
    public boolean supportsCallout() {
        return false;
    }

}
