package com.weather.pangea.render.tile;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.VisibleForTesting;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A Manager that for managing the bitmaps for a ParticleSystem layer. This class helps building a
 * bitmap after tiles have been added. Then this class can give access to the processed bitmap.
 * Once the defaults are set, addTile() and setLevelOfDetail() can be called in any order.
 * This class is not thread safe.
 */
@NotThreadSafe
class ParticleSystemBitmapManager {
    /**
     * This opaque gray fills bitmap areas whose tiles have not been added yet.
     */
    private static final int DEFAULT_COLOR_VALUE = 0XFF808080;
    /**
     * Builders are keyed by time, then by zoom level, giving one bitmap per time and zoom pair.
     */
    private final LongSparseArray<SparseArray<TiledBitmapBuilder>> imageBuilders = new LongSparseArray<>();
    /**
     * -1 means unset. getCurrentBitmap returns null until both the time and the level are set. The
     * displayed values start at -1 so the first request always builds.
     */
    private int levelOfDetail = -1;
    private long currentTime = -1;
    private long displayedTime = -1;
    private int displayedLevelOfDetail = -1;
    private LatLngBounds bounds = LatLngBounds.WORLD;

    /**
     * Sets the bound this ParticleSystem manager is valid for.
     *
     * @param bounds The bounds.
     */
    void setBounds(LatLngBounds bounds) {
        this.bounds = Preconditions.checkNotNull(bounds, "bounds cannot be null.");
    }

    /**
     * Removes the associated bitmaps for the passed in time.
     *
     * @param time The time associated with the tiles added to this manager.
     */
    void removeTime(long time) {
        // This drops the builders for every zoom level at that time.
        imageBuilders.delete(time);
    }

    /**
     * Sets the level of detail that should currently be used for rendering the ParticleSystem
     * bitmaps.
     *
     * @param levelOfDetail The zoom level of the map.
     */
    void setLevelOfDetail(int levelOfDetail) {
        this.levelOfDetail = levelOfDetail;
    }

    /**
     * Sets the current time that should currently be used for rendering the ParticleSystem
     * bitmaps.
     *
     * @param currentTime The current time.
     */
    void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Adds a tile that has been loaded with the supported data types. The tile will be added
     * in the appropriate position in the level of detail's bitmap. Tiles outside the bounds
     * specified by {@link #setBounds(LatLngBounds)} are ignored.
     */
    void addTile(DataTile mapTile) {
        int zoom = mapTile.getZoom();
        Tile tile = Tile.fromCoordinates(mapTile.getX(), mapTile.getY(), zoom);
        // The grid covering the bounds at the tile's zoom fixes both the bitmap size and the
        // tile's place in it.
        TileGrid tileGrid = Tile.tilesInBounds(bounds, zoom);
        // Ignore tiles out of bounds.
        if (!tileGrid.contains(tile)) {
            // Out-of-bounds tiles are still marked added so they count as done. For BitmapDataTile
            // this also frees their pixels.
            mapTile.markAdded(); // Will make sure mapTile gets destroyed.
            return;
        }

        final int tileWidth = mapTile.getWidth();
        final int tileHeight = mapTile.getHeight();
        // For example, 256-pixel tiles on a 3x2 grid give a 768x512 bitmap. A tile at grid
        // position (2,1) starts at (512,256).
        final int bitmapWidth = tileWidth * tileGrid.getWidth();
        final int bitmapHeight = tileHeight * tileGrid.getHeight();

        Point point = tileGrid.getPosition(tile);
        final int xStart = tileWidth * point.x;
        final int yStart = tileHeight * point.y;

        // The builder is keyed by the tile's own time and zoom, not the current ones. It is
        // created even when the tile has no pixels, so an empty tile still yields a
        // default-colored bitmap.
        TiledBitmapBuilder bitmapBuilder = findOrCreateImageBuilder(mapTile.getCurrentTime(), mapTile.getZoom(), bitmapWidth, bitmapHeight);
        NativeBuffer data = mapTile.getData(BitmapDataTile.PIXEL_DATA_TYPE);
        if (data != null) {
            // The bytes are read as ints, one per pixel, matching the four bytes per pixel that
            // BitmapDataTile checks.
            bitmapBuilder.addPixels(xStart, yStart, tileWidth, tileHeight, data.getBuffer().asIntBuffer());
            // This must follow addPixels, because BitmapDataTile frees its buffer in markAdded.
            mapTile.markAdded(); // Will make sure mapTile gets destroyed.
        }

    }

    /**
     * Returns the bitmap for the level of detail (from {@link #setLevelOfDetail(int)}) and the
     * current time. If the same time and level of detail were already displayed and the image
     * isn't dirty, null is returned. If the bitmap is not available for the specified time
     * and level of detail, null is returned.
     *
     * @return The bitmap for the current level of detail.
     */
    @CheckForNull
    Bitmap getCurrentBitmap() {
        if (currentTime < 0 || levelOfDetail < 0) {
            return null;
        }

        TiledBitmapBuilder bitmapBuilder = findImageBuilder(currentTime, levelOfDetail);
        // If this is the first time user requested the current time and zoom level we will build a new bitmap.
        // If they are the same, the best practice is to check if the bitmap is dirty and if it isn't,
        // return the previous bitmap.
        boolean newBitmap = (currentTime != displayedTime || levelOfDetail != displayedLevelOfDetail);
        // Null means either nothing was added for this time and zoom, or the bitmap already shown
        // is current. Either way the caller keeps its previous bitmap.
        if (bitmapBuilder == null || (!bitmapBuilder.isDirty() && !newBitmap)) {
            // return null because it isn't dirty. We will not be drawing the current bitmap so we
            // will not be using the returned null, and this also allows us to keep the bitmaps
            // that already exist.
            return null;
        }

        // The displayed values change only when a bitmap is returned, so getCurrentBitmapBounds
        // always matches the last returned bitmap.
        displayedLevelOfDetail = levelOfDetail;
        displayedTime = currentTime;
        return bitmapBuilder.build();
    }

    /**
     * Returns the bounds that the currently displayed bitmap represents (the bitmap returned from
     * {@link #getCurrentBitmap()}.
     *
     * @return The bounds of the currently displayed bitmap.
     */
    LatLngBounds getCurrentBitmapBounds() {
        if (displayedLevelOfDetail < 0) {
            // Until a bitmap has been returned, the configured bounds are reported.
            return bounds;
        }
        // The bounds snap to whole tiles at the displayed zoom, so they can be larger than the
        // configured bounds.
        return Tile.tilesInBounds(bounds, displayedLevelOfDetail).getBounds();
    }

    /**
     * Retrieves or creates a TiledBitmapBuilder for the passed in time, level of detail and pixel bounds.
     */
    @VisibleForTesting
    protected TiledBitmapBuilder findOrCreateImageBuilder(long currentTime, int levelOfDetail, int bitmapWidth, int bitmapHeight) {
        SparseArray<TiledBitmapBuilder> timeImageBuilders = imageBuilders.get(currentTime);
        if (timeImageBuilders == null) {
            timeImageBuilders = new SparseArray<>();
            imageBuilders.put(currentTime, timeImageBuilders);
        }

        TiledBitmapBuilder bitmapBuilder = timeImageBuilders.get(levelOfDetail);
        if (bitmapBuilder == null) {
            // The size is fixed when the builder is created. Later calls for the same time and
            // zoom reuse it whatever size they pass.
            bitmapBuilder = new TiledBitmapBuilder(bitmapWidth, bitmapHeight, DEFAULT_COLOR_VALUE, false);
            timeImageBuilders.put(levelOfDetail, bitmapBuilder);
        }
        return bitmapBuilder;
    }

    /**
     * Finds the TiledBitmapBuilder for time/levelOfDetail combination.
     * If no builder has been added for that combination, null is returned.
     */
    @CheckForNull
    @VisibleForTesting
    protected TiledBitmapBuilder findImageBuilder(long currentTime, int levelOfDetail) {
        TiledBitmapBuilder builder = null;
        SparseArray<TiledBitmapBuilder> timeImageBuilders = imageBuilders.get(currentTime);
        if (timeImageBuilders != null) {
            builder = timeImageBuilders.get(levelOfDetail);
        }
        return builder;
    }

}
