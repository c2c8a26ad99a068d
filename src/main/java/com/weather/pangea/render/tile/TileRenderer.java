package com.weather.pangea.render.tile;

import android.support.annotation.FloatRange;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.AnimatingRenderer;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Renders an animating layer. Tiles are added via {@link #addTiles(Iterable)} and {@link #addTileWithPlaceholder(DataTile, DataTile)}.
 * The returned DataTile from {@link #createTile(ProductInfo, Tile, long)} is the DataTile to pass back to those methods.
 */
@ThreadSafe
public interface TileRenderer extends AnimatingRenderer {

    /**
     * The returned tile is meant to be passed back to addTiles or addTileWithPlaceholder of the
     * same renderer.
     */
    DataTile createTile(final ProductInfo productInfo, final Tile tile, final long currentTime);

    /**
     * @return The current level of detail (or zoom) of tiles
     */
    int getLevelOfDetail();

    /**
     * Adds {@code tile} to be rendered, with {@code placeholder} as the tile to use while {@code tile} has no image.
     * @param placeholder The tile to use if the image supplied in {@code tile} is null
     * @param tile tile
     */
    void addTileWithPlaceholder(final DataTile tile, final DataTile placeholder);
    /**
     * Tiles may be stored without being shown; applyBatchUpdates pushes pending changes to what is
     * displayed.
     */
    void addTiles(final Iterable<DataTile> dataTiles);

    void applyBatchUpdates();
    /**
     * Sets the level of detail (or zoom) of tiles that should get rendered.
     */
    void setLevelOfDetail(final int levelOfDetail);

    /**
     * Sets the time (in millis) that it takes for a placeholder image to transition to a final image if the final image is set.
     */
    void setPlaceholderTransitionTime(final int transitionTime);
    /**
     * 0 when placeholders are not supported.
     */
    int getPlaceholderTransitionTime();

    void onTileRemoved(final DataTile dataTile);

    /**
     * Opacity is always in the range 0 to 1.
     */
    @FloatRange(from = 0, to=1)
    float getOpacity();
    void setOpacity(@FloatRange(from = 0, to = 1) final float opacity);

}
