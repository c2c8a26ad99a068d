// Stand-in for com.google.android.maps.MapView (Google Maps v1 add-on, not served by any registry). It keeps
// its centre and zoom level, projects points with Web Mercator (256-pixel tiles), pans on a drag, passes a tap
// to its overlays and draws them over a plain background. It draws no base map.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final double MAX_LATITUDE = 85.05112878;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new MercatorProjection();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = MIN_ZOOM;
    private boolean satellite;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, String apiKey) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setClickable(true);
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    void moveTo(GeoPoint point) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitudeE6() / 1E6));
        center = new GeoPoint((int) Math.round(lat * 1E6), normalizeLongitudeE6(point.getLongitudeE6()));
        invalidate();
    }

    int zoomTo(int zoom) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        invalidate();
        return zoomLevel;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(satellite ? Color.rgb(40, 60, 40) : Color.rgb(200, 215, 230));
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(ev, this)) {
                return true;
            }
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = ev.getX();
            downY = lastY = ev.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (dragging || Math.hypot(ev.getX() - downX, ev.getY() - downY) > slop) {
                dragging = true;
                moveTo(projection.fromPixels((int) (getWidth() / 2 - (ev.getX() - lastX)),
                        (int) (getHeight() / 2 - (ev.getY() - lastY))));
                lastX = ev.getX();
                lastY = ev.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!dragging) {
                GeoPoint p = projection.fromPixels((int) ev.getX(), (int) ev.getY());
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    if (overlays.get(i).onTap(p, this)) {
                        break;
                    }
                }
            }
            break;
        default:
            break;
        }
        return true;
    }

    private double worldSize() {
        return 256.0 * (1 << zoomLevel);
    }

    private static int normalizeLongitudeE6(long lonE6) {
        lonE6 = ((lonE6 + 180000000L) % 360000000L + 360000000L) % 360000000L - 180000000L;
        return (int) lonE6;
    }

    private static double worldX(int lonE6, double size) {
        return (lonE6 / 1E6 / 360.0 + 0.5) * size;
    }

    private static double worldY(int latE6, double size) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latE6 / 1E6)));
        return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * size;
    }

    private class MercatorProjection implements Projection {

        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double size = worldSize();
            double dx = worldX(in.getLongitudeE6(), size) - worldX(center.getLongitudeE6(), size);
            // the copy of the world nearest to the centre
            dx -= Math.floor(dx / size + 0.5) * size;
            double dy = worldY(in.getLatitudeE6(), size) - worldY(center.getLatitudeE6(), size);
            out.set((int) Math.round(dx + getWidth() / 2.0), (int) Math.round(dy + getHeight() / 2.0));
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double size = worldSize();
            double wx = worldX(center.getLongitudeE6(), size) + x - getWidth() / 2.0;
            double wy = worldY(center.getLatitudeE6(), size) + y - getHeight() / 2.0;
            double lon = (wx / size - 0.5) * 360.0;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
            return new GeoPoint((int) Math.round(lat * 1E6), normalizeLongitudeE6(Math.round(lon * 1E6)));
        }
    }
}
