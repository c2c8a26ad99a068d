/*
 * Wraps a TileRenderer and forwards only reads: level of detail, current and display time,
 * opacity, placeholder transition time, plus createTile. Every mutating call, such as adding
 * tiles, batch updates, setters, zoom events, initialize and destroy, is silently ignored. Holders
 * can observe the delegate's state but cannot change it or its lifecycle.
 */
package com.weather.pangea.render.tile;

import android.support.annotation.FloatRange;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Implementation of TileRenderer that only exposes read only data
 */
@ThreadSafe
public class ReadOnlyTileRendererProxy implements TileRenderer {

    //region instance variables
    private final TileRenderer delegate;
    //endregion

    //region constructors
    public ReadOnlyTileRendererProxy(final TileRenderer delegate) {
        // A null delegate is rejected, since every read forwards to it.
        this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");
    }
    //endregion

    //region public methods
    @Override
    public void addTileWithPlaceholder(final DataTile dataTile, final DataTile placeholder) {
        //do nothing
    }

    /**
     * Tiles are discarded, so nothing reaches the delegate.
     */
    @Override
    public void addTiles(final Iterable<DataTile> dataTiles) {
        //do nothing
    }

    @Override
    public void applyBatchUpdates() {
        //do nothing
    }

    @Override
    public int getLevelOfDetail() {
        return delegate.getLevelOfDetail();
    }

    @Override
    public void setLevelOfDetail(final int levelOfDetail) {
        // do nothing
    }

    /**
     * Forwarded, though passing the result back into this proxy's add methods has no effect.
     */
    @Override
    public DataTile createTile(final ProductInfo productInfo, final Tile tile, final long time) {
        return delegate.createTile(productInfo, tile, time);
    }

    @Override
    public int getPlaceholderTransitionTime() {
        return delegate.getPlaceholderTransitionTime();
    }

    @Override
    public void setPlaceholderTransitionTime(final int transitionTime) {
        //do nothing
    }

    @Override
    public void onTileRemoved(final DataTile dataTile) {
        //do nothing
    }

    /**
     * Ignored, so the delegate's lifecycle stays with whoever owns it directly.
     */
    @Override
    public void destroy() {
        //do nothing
    }

    @Override
    public float getOpacity() {
        return delegate.getOpacity();
    }

    @Override
    public void setOpacity(@FloatRange(from = 0.0, to = 1.0) final float opacity) {
        //do nothing
    }

    @Override
    public void update(final LatLngBounds renderBounds, final int levelOfDetail) {
        //do nothing
    }



    @Override
    public void onZoomBegin() {
        //do nothing
    }

    @Override
    public void onZoomEnd() {
        //do nothing
    }

    /**
     * Ignored, like every other lifecycle call.
     */
    @Override
    public void initialize(final PangeaConfig pangeaConfig) {
        //do nothing
    }

    @Override
    public long getCurrentTime() {
        return delegate.getCurrentTime();
    }

    @Override
    public long getDisplayTime() {
        return delegate.getDisplayTime();
    }

    /**
     * Ignored, so getCurrentTime keeps reporting the delegate's own time.
     */
    @Override
    public void setCurrentTime(final long time, final long nextTime) {
    }

    @Override
    public void removeTime(final long time) {
    }
    //endregion

}
