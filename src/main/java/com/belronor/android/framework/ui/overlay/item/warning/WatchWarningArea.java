/*
 * Draws a watch or warning polygon and decides whether a touch hits it. Drawing projects the
 * polygon's points to pixels, shifts points that jump across the horizontal map wrap, then fills
 * and/or outlines the path according to the style. Touch testing starts with a bounding-box check
 * and switches to an edge-by-edge test when the polygon is much larger than the touched region.
 * The row title, description and style are read by the collection's callout list.
 */
package com.belronor.android.framework.ui.overlay.item.warning;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.settings.helpers.WarningStyle;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.item.GeoObjectOverlayItem;
import com.belronor.android.framework.ui.utils.EvenOddCrossings;
import com.belronor.android.framework.ui.utils.MapRect;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBox;

import java.util.ArrayList;

/**
 * Defines realization of WatchWarningArea object layers rendering. This class
 * additionally defines customized rendering of polygon boundary.
 */
public class WatchWarningArea extends GeoObjectOverlayItem<WatchWarningBox> {

	private static final String TAG = WatchWarningArea.class.getSimpleName();
	/**
	 * Prefixes for string resource names: "wa" builds the combined type/subtype key, and the other
	 * two build the fallback keys.
	 */
	private static final String WEATHER_ALERT_PREFIX = "wa";
    private static final String WW_TYPE_PREFIX = "ww_type_";
    private static final String WW_SUBTYPE_PREFIX = "ww_subtype_";
    /**
     * If the polygon bounds span more than three times the touched region in latitude or
     * longitude, the bounding-box result alone is not used.
     */
    private static final double EXTENDED_TOUCH_CHECK_RATIO = 3.0; 
    
    /**
     * Static path and paint shared by all instances; paintPath sets style and color before every
     * draw.
     */
    private static final Path polygonPath = new Path();
    private static final Paint polygonPaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.DITHER_FLAG);
    
    private WarningStyle style;
    private WSIMapView map;

    static {
        polygonPaint.setStrokeCap(Paint.Cap.ROUND);
    }

	public WatchWarningArea(WatchWarningBox geoObject, WarningStyle style,
			Drawable drawable, WSIMapView map) {
        super(geoObject, drawable);
		this.style = style;
		this.map = map; 
	}
	
    /**
     * An infinite distance ranks this item behind any item with a finite distance in a comparison
     * by distance.
     */
    @Override
    public double squaredDistanceTo(GeoPoint g) {
        return Double.POSITIVE_INFINITY;
    }
	    
    @Override
    public boolean isTouched(MapRect touchedRegion) {
        GeoPolygonArea polygon = geoObject.getPolygon();
        MapRect bounds = polygon.getBounds();
        boolean boundsIntersection = touchedRegion.intersects(bounds);
        // Example: bounds 6 degrees tall against a touched region 1 degree tall give a ratio of 6,
        // above 3, so the precise check runs. A polygon no larger than three times the region in
        // both spans returns the plain bounding-box result.
        boolean preciseTouchCheckRequired = 
            bounds.getLatitudeSpan() / touchedRegion.getLatitudeSpan() > EXTENDED_TOUCH_CHECK_RATIO
            || 
            bounds.getLongitudeSpan() / touchedRegion.getLongitudeSpan() > EXTENDED_TOUCH_CHECK_RATIO;
        if (preciseTouchCheckRequired) {
            if (boundsIntersection) {
                if (ConfigInfo.DEBUG) {
                    Log.d(TAG, "isTouched: extended touch check");
                }
                ArrayList<GeoPoint> geoPoints =
                    polygon.getGeoPoints();
                GeoPoint previous = geoPoints.get(0);
                EvenOddCrossings cross =
                    new EvenOddCrossings(
                            touchedRegion.left,
                            touchedRegion.top,
                            touchedRegion.right,
                            touchedRegion.bottom
                    );
                // Each consecutive pair of points is passed as an edge in E6 latitude and
                // longitude; the first processLine that returns true ends the test as touched.
                for (int i = 1; i < geoPoints.size(); i++) {
                    GeoPoint current = geoPoints.get(i);
                    if (cross.processLine(
                                previous.getLatitudeE6(),
                                previous.getLongitudeE6(),
                                current.getLatitudeE6(),
                                current.getLongitudeE6()
                            )
                    ) {
                        if (ConfigInfo.DEBUG) {
                            Log.d(TAG, "isTouched: true - line accumulation on " + i + "-th point of " + geoPoints.size() + " points");
                        }
                        return true;
                    }
                    previous = current;
                }
                // With no early hit, the result is what the crossing check reports; a bounds miss
                // skips all of this and returns false.
                boundsIntersection = cross.hasCrossings();
            }
        }
        return boundsIntersection;
    }
	
	@Override
	public void positionMap(WSIMapView map,
            GeoPoint geoPoint) {
		map.animateTo(geoPoint);
    }

	@Override
	public void draw(Canvas canvas, int zoomLevel, int startX, int startY) {
		super.draw(canvas, zoomLevel, startX, startY);

            GeoPolygonArea polygon = geoObject.getPolygon();
            if (polygon != null) {
                ArrayList<GeoPoint> geoPoints = polygon.getGeoPoints();
                if (geoPoints != null) {
                    polygonPath.rewind();
                    // A fresh point for each draw, with x starting at 0 as the first preX.
                    Point point = new Point();
                    point.x = 0;
                    boolean first = true;
                    for (GeoPoint geo : geoPoints){
                        int preX = point.x;
                        map.getProjection().toPixels(geo, point);

                        if (first) {
                            first = false;
                            polygonPath.moveTo(point.x, point.y);
                        } else {
                            // Shift points jumping across the map wrap back, so the polygon is not drawn as a zigzag pattern
                            int diff = Math.abs(point.x - preX);
                            int pixelMapSize = map.getPixelMapSize();
                            int pixelMapSizeClipped = (int)(0.9 * pixelMapSize);
                            // An x that differs from the previous x by more than 90% of the map
                            // pixel size is moved by whole map sizes. For example, with size 2000
                            // and limit 1800, preX 1900 and x -100 give diff 2000, so x becomes
                            // 1900 and diff drops to 200.
                            if (diff > pixelMapSizeClipped) {
                                while (diff > pixelMapSizeClipped) {
                                    point.x += point.x >= 0 ? - pixelMapSize : pixelMapSize;
                                    diff -= pixelMapSizeClipped;
                                }
                            }
                            polygonPath.lineTo(point.x, point.y);
                        }
                    }
                    // Fill is painted first so the outline, when enabled, lies over it; with both
                    // flags false nothing is drawn.
                    if (style.drawFilled) {
                        paintPath(polygonPath, canvas, Paint.Style.FILL, style.fillColor);
                    }
                    if (style.drawOutlined) {
                        // Stroke width is set only here because it matters only for the stroke
                        // pass.
                        polygonPaint.setStrokeWidth(style.outlineThickness);
                        paintPath(polygonPath, canvas, Paint.Style.STROKE, style.outlineColor);
                    }
                }
            }
	}

    private void paintPath(Path p, Canvas c, Paint.Style style, int color) {
        polygonPaint.setStyle(style);
        polygonPaint.setColor(color);
        c.drawPath(p, polygonPaint);
    }

	@Override
	public String getDescription(Resources res) {
		return geoObject.getDesc();
	}

    public String getRowTitle(Context appContext) {
        StringBuilder sb = new StringBuilder();
        // The key has the form wa_<type>_<subtype> and is looked up as a string resource by name.
        sb.append(WEATHER_ALERT_PREFIX).append("_").append(geoObject.getType()).append("_").append(geoObject.getSubType());
        String title = ResourceUtils.getString(sb.toString(), appContext);
        // When no combined string exists, the title is the subtype string and the type string
        // joined by a space.
        if (title == null) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "getRowTitle: no title found for key = " + sb.toString());       
            }
            sb.setLength(0);
            sb.append(ResourceUtils.getString(WW_SUBTYPE_PREFIX + geoObject.getSubType(), appContext)).append(' ');
            sb.append(ResourceUtils.getString(WW_TYPE_PREFIX + geoObject.getType(), appContext));
            title = sb.toString();
        }
        return title;
    }
	
	@Override
    public boolean supportsCallout() {
        return true;
    }

    public WarningStyle getStyle() {
        return style;
    }


}
