package com.belronor.android.framework.ui.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.settings.LayerTransparency;
import com.belronor.android.framework.settings.helpers.TransparencyUnit;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.ui.overlay.staticmode.StaticTileUpdateMessageHandler;
import com.belronor.android.framework.wxdata.controller.WeatherTileProvider;
import com.belronor.android.framework.wxdata.tiles.TileDescriptor;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the weather tiles of a raster layer over the visible part of the map. When the visible tiles
 * change, or the layer's polling period has passed, it asks the {@link WeatherTileProvider} for them;
 * the tiles come back through the {@link StaticTileUpdateMessageHandler}, which redraws the overlay.
 */
public class WSITiledOverlay extends ManagableOverlay implements WeatherTileProvider.TileUpdateListener {

    private static final int OPAQUE = 255;

    private final Map<TileDescriptor, TileOverlayItem> tiles =
            Collections.synchronizedMap(new HashMap<TileDescriptor, TileOverlayItem>());
    private final WeatherTileProvider tileProvider;
    private final Layer layer;
    private final StaticTileUpdateMessageHandler messageHandler;
    private final Point point = new Point();
    private final int alpha;
    private long lastRequestTime;

    public WSITiledOverlay(WSIMapView map, WeatherTileProvider tileProvider, Layer layer,
            WeatherTileChangeListener tileChangeListener) {
        super(map);
        this.tileProvider = tileProvider;
        this.layer = layer;
        alpha = getAlpha(layer.getTransparency());
        messageHandler = new StaticTileUpdateMessageHandler(this, tileChangeListener);
    }

    private static int getAlpha(LayerTransparency transparency) {
        if (transparency == null) {
            return OPAQUE;
        }
        int value = transparency.getTransparencyValue();
        if (transparency.getTransparencyUnit() == TransparencyUnit.ALPHA) {
            return Math.max(0, Math.min(OPAQUE, value));
        }
        return OPAQUE * (100 - Math.max(0, Math.min(100, value))) / 100;
    }

    public Map<TileDescriptor, TileOverlayItem> getTiles() {
        return tiles;
    }

    public Layer getLayer() {
        return layer;
    }

    @Override
    public ZoomReaction getActionOnZoom() {
        return ZoomReaction.HIDE;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, Matrix matrix, GeoPoint topLeft, GeoPoint bottomRight) {
        int zoom = mapView.getZoomLevel();
        Rect area = map.getMapArea();
        long polling = layer.getPolling() != null ? layer.getPolling().getPollingIntervalInMilliseconds() : -1;
        boolean expired = polling > 0 && ServiceUtils.getCurrentTimeMs() - lastRequestTime > polling;
        if (updateVisibleTiles(TileDescriptor.getTilesCovering(zoom, area)) || expired) {
            lastRequestTime = ServiceUtils.getCurrentTimeMs();
            tileProvider.requestTiles(layer, zoom, area, messageHandler.generateRequestId(), this);
        }
        synchronized (tiles) {
            for (TileOverlayItem tile : tiles.values()) {
                mapView.getProjection().toPixels(tile.getPoint(), point);
                tile.draw(canvas, point.x, point.y, alpha);
            }
        }
    }

    // makes the tiles map hold the visible tiles; true if it has changed
    private boolean updateVisibleTiles(List<TileDescriptor> visible) {
        synchronized (tiles) {
            boolean changed = tiles.keySet().retainAll(visible);
            for (TileDescriptor tile : visible) {
                if (!tiles.containsKey(tile)) {
                    tiles.put(tile, new TileOverlayItem(tile, getTopLeft(tile)));
                    changed = true;
                }
            }
            return changed;
        }
    }

    private static GeoPoint getTopLeft(TileDescriptor tile) {
        int count = 1 << tile.getZoom();
        double lon = tile.getX() * 360.0 / count - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * tile.getY() / count))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    @Override
    public void onTileUpdated(int requestId, TileDescriptor tile, long tileTime, Bitmap image) {
        TileOverlayItem item = tiles.get(tile);
        if (item != null) {
            item.setTile(image, tileTime);
            messageHandler.obtainMessage(WeatherTileProvider.TILE_DRAWABLE_UPDATED, requestId, 0, item)
                    .sendToTarget();
        }
    }

    @Override
    public void onAllTilesUpdated(int requestId, long tileTime) {
        messageHandler.obtainMessage(WeatherTileProvider.ALL_TILES_UPDATED, requestId, 0, tileTime).sendToTarget();
    }

    @Override
    public void onTilesUpdateFailed(int requestId) {
        messageHandler.obtainMessage(WeatherTileProvider.FRAME_UPDATE_FAILED, requestId, 0).sendToTarget();
    }
}
