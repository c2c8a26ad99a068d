/*
 * Exposes the motion layer of a DefaultRadarAdvectionRenderer as a tile renderer. Tiles it creates
 * are motion tiles wrapped in MapTileWrapper with the delegate's GL resource system. addTiles
 * unwraps them and hands each map tile to the delegate's motion layer. Removal goes to the
 * delegate's onTileRemoved.
 */
package com.weather.pangea.render.tile.radar;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.MapTileWrapper;
import com.weather.pangea.render.tile.ReadOnlyTileRendererProxy;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Read only renderer for radar motion tiles.
 */
@ThreadSafe
class RadarMotionTileRendererProxy extends ReadOnlyTileRendererProxy {
    private final DefaultRadarAdvectionRenderer delegate;

    RadarMotionTileRendererProxy(DefaultRadarAdvectionRenderer delegate) {
        super(delegate);
        this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null.");
    }

    @Override
    public void addTiles(Iterable<DataTile> tiles) {
        for (DataTile tile : tiles) {
            // If this check fails, the tiles before the failing one have already been added.
            Preconditions.checkState(tile instanceof MapTileWrapper, "Must contain a MapTile.");
            delegate.addRadarMotionTile(((MapTileWrapper) tile).getMapTile());
        }
    }

    @Override
    public DataTile createTile(ProductInfo productInfo, Tile tile, long elapsedTime) {
        return new MapTileWrapper(
                createMapTile(productInfo, tile, elapsedTime),
                delegate.getMapGraphics().getGlResourceSystem());
    }

    /**
     * Creation goes through the delegate so it runs under the delegate's lock and uses its current
     * projection bounds.
     */
    private MapTile createMapTile(ProductInfo productInfo, Tile tile, long elapsedTime) {
        return delegate.createMotionTile(productInfo, tile, elapsedTime);
    }

    @Override
    public void onTileRemoved(DataTile tile) {
        delegate.onTileRemoved(tile);
    }

    @Override
    public int getLevelOfDetail() {
        return -1;
    }
}
