package com.belronor.android.framework.ui.overlay.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.wxdata.tiles.TileDescriptor;

/**
 * A weather tile of the map: its place, the top left point of the tile,
 * and the image and data time that the tile provider sets.
 */
public class TileOverlayItem extends WSIOverlayItem {

    private final TileDescriptor tileDescriptor;
    private long tileTime;

    public TileOverlayItem(TileDescriptor tileDescriptor, GeoPoint topLeft) {
        super(topLeft);
        this.tileDescriptor = tileDescriptor;
    }

    public TileDescriptor getTileDescriptor() {
        return tileDescriptor;
    }

    public long getTileTime() {
        return tileTime;
    }

    /**
     * Sets the image of the tile and the time of its data.
     */
    public synchronized void setTile(Bitmap bitmap, long time) {
        mMarker = bitmap == null ? null : new BitmapDrawable(bitmap);
        tileTime = time;
    }

    /**
     * Draws the tile image with its top left corner at the given pixel.
     */
    public synchronized void draw(Canvas canvas, int x, int y, int alpha) {
        if (mMarker != null) {
            mMarker.setAlpha(alpha);
            mMarker.setBounds(x, y, x + TileDescriptor.TILE_SIZE, y + TileDescriptor.TILE_SIZE);
            mMarker.draw(canvas);
        }
    }
}
