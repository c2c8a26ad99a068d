package com.belronor.android.framework.wxdata.tiles;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * A map tile of 256x256 pixels in the Mercator grid of a zoom level: x counts from the
 * 180th meridian eastwards, y from the north.
 */
public class TileDescriptor {

    public static final int TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private final int zoom;
    private final int x;
    private final int y;

    public TileDescriptor(int zoom, int x, int y) {
        this.zoom = zoom;
        this.x = x;
        this.y = y;
    }

    public int getZoom() {
        return zoom;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * @return the tiles covering the area (E6: left/right longitudes, top/bottom latitudes);
     *         an area across the 180th meridian (right west of left) wraps around
     */
    public static List<TileDescriptor> getTilesCovering(int zoom, Rect areaE6) {
        final int count = 1 << zoom;
        int left = getTileX(zoom, areaE6.left / 1E6);
        int right = getTileX(zoom, areaE6.right / 1E6);
        if (right < left || (right == left && areaE6.right < areaE6.left)) {
            right += count;
        }
        final int top = getTileY(zoom, areaE6.top / 1E6);
        final int bottom = getTileY(zoom, areaE6.bottom / 1E6);

        List<TileDescriptor> tiles = new ArrayList<TileDescriptor>();
        for (int x = left; x <= right && x < left + count; x++) {
            for (int y = top; y <= bottom; y++) {
                tiles.add(new TileDescriptor(zoom, x % count, y));
            }
        }
        return tiles;
    }

    static int getTileX(int zoom, double longitude) {
        final int count = 1 << zoom;
        int x = (int) Math.floor((longitude + 180) / 360 * count);
        return Math.min(Math.max(x, 0), count - 1);
    }

    static int getTileY(int zoom, double latitude) {
        final int count = 1 << zoom;
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * count;
        return Math.min(Math.max((int) Math.floor(y), 0), count - 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TileDescriptor)) {
            return false;
        }
        TileDescriptor t = (TileDescriptor) o;
        return zoom == t.zoom && x == t.x && y == t.y;
    }

    @Override
    public int hashCode() {
        return (zoom * 31 + x) * 31 + y;
    }

    @Override
    public String toString() {
        return zoom + "/" + x + "/" + y;
    }
}
