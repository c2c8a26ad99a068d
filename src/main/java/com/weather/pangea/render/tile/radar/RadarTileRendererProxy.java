/*
 * Exposes the base radar layer of an advection renderer as a tile renderer by forwarding tile
 * additions, placeholder additions and removals to the delegate. Motion tiles are handled by
 * RadarMotionTileRendererProxy instead.
 */
package com.weather.pangea.render.tile.radar;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.ReadOnlyTileRendererProxy;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Read only renderer for a {@link RadarAdvectionRenderer}.
 */
@ThreadSafe
class RadarTileRendererProxy extends ReadOnlyTileRendererProxy {
    private final RadarAdvectionRenderer delegate;

    RadarTileRendererProxy(RadarAdvectionRenderer delegate) {
        super(delegate);
        this.delegate = Preconditions.checkNotNull(delegate, "delegate");
    }

    @Override
    public void addTiles(Iterable<DataTile> tiles) {
        delegate.addTiles(tiles);
    }

    @Override
    public void addTileWithPlaceholder(DataTile tile, DataTile placeholder) {
        delegate.addTileWithPlaceholder(tile, placeholder);
    }

    @Override
    public void onTileRemoved(DataTile tile) {
        delegate.onTileRemoved(tile);
    }
}
