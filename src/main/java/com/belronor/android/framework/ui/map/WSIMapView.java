package com.belronor.android.framework.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.belronor.android.framework.ui.overlay.ManagableOverlay;
import com.belronor.android.framework.ui.utils.MapRect;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather map. Draws its {@link ManagableOverlay}s for the visible part of the map,
 * tells them of zoom level and size changes and gives them a tap as the touched region of the map.
 */
public class WSIMapView extends MapView {

    private static final int TILE_SIZE = 256;
    private static final int TOUCH_RADIUS_DIP = 16;

    /**
     * Listener of the visible part of the map, told once the map has moved or zoomed.
     */
    public interface MapAreaChangeListener {
        /**
         * @param mapArea the visible area (E6: left/right longitudes, top/bottom latitudes)
         */
        void onMapAreaChanged(int zoomLevel, Rect mapArea);
    }

    private MapAreaChangeListener mapAreaChangeListener;
    private Rect lastMapArea;
    private boolean touching;
    private int lastZoomLevel = -1;
    private float downX;
    private float downY;

    public WSIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WSIMapView(Context context, String apiKey) {
        super(context, apiKey);
    }

    public void addOverlay(ManagableOverlay overlay) {
        getOverlays().add(overlay);
        invalidate();
    }

    public void removeOverlay(ManagableOverlay overlay) {
        getOverlays().remove(overlay);
        invalidate();
    }

    public void setMapAreaChangeListener(MapAreaChangeListener listener) {
        mapAreaChangeListener = listener;
        lastMapArea = null;
        invalidate();
    }

    /**
     * @return the visible area (E6: left/right longitudes, top/bottom latitudes); an area
     *         across the 180th meridian has right west of left
     */
    public Rect getMapArea() {
        Projection projection = getProjection();
        GeoPoint topLeft = projection.fromPixels(0, 0);
        GeoPoint bottomRight = projection.fromPixels(getWidth(), getHeight());
        Rect area = new Rect(topLeft.getLongitudeE6(), topLeft.getLatitudeE6(),
                bottomRight.getLongitudeE6(), bottomRight.getLatitudeE6());
        if (isCoverWorldHorizontally()) {
            area.left = -180000000;
            area.right = 179999999;
        }
        return area;
    }

    public void animateTo(GeoPoint point) {
        getController().animateTo(point);
    }

    /**
     * @return the width of the whole world map at the current zoom level, px
     */
    public int getPixelMapSize() {
        return TILE_SIZE << getZoomLevel();
    }

    /**
     * @return true if the view shows the whole world map horizontally
     */
    public boolean isCoverWorldHorizontally() {
        return getWidth() >= getPixelMapSize();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int zoomLevel = getZoomLevel();
        if (zoomLevel != lastZoomLevel) {
            lastZoomLevel = zoomLevel;
            for (ManagableOverlay overlay : getManagableOverlays()) {
                overlay.onZoomLevelChanged(this);
            }
        }
        if (mapAreaChangeListener != null && !touching) {
            Rect area = getMapArea();
            if (!area.equals(lastMapArea)) {
                lastMapArea = area;
                mapAreaChangeListener.onMapAreaChanged(zoomLevel, area);
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (ManagableOverlay overlay : getManagableOverlays()) {
            overlay.onSizeChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touching = ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE;
        if (!touching) {
            invalidate();
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                && Math.hypot(ev.getX() - downX, ev.getY() - downY)
                        <= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && onTap((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Gives a tap at the given pixel to the overlays, the top one first.
     *
     * @return true if an overlay handled it
     */
    public boolean onTap(int x, int y) {
        int radius = (int) (TOUCH_RADIUS_DIP * getResources().getDisplayMetrics().density);
        Projection projection = getProjection();
        GeoPoint topLeft = projection.fromPixels(x - radius, y - radius);
        GeoPoint bottomRight = projection.fromPixels(x + radius, y + radius);
        MapRect touchRegion = new MapRect(topLeft.getLongitudeE6(), topLeft.getLatitudeE6(),
                bottomRight.getLongitudeE6(), bottomRight.getLatitudeE6());
        List<ManagableOverlay> overlays = getManagableOverlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTap(touchRegion, this)) {
                return true;
            }
        }
        return false;
    }

    private List<ManagableOverlay> getManagableOverlays() {
        List<ManagableOverlay> result = new ArrayList<ManagableOverlay>();
        for (Overlay overlay : getOverlays()) {
            if (overlay instanceof ManagableOverlay) {
                result.add((ManagableOverlay) overlay);
            }
        }
        return result;
    }
}
