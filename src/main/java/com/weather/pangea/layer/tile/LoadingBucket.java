package com.weather.pangea.layer.tile;

import com.weather.pangea.render.tile.DataTile;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class is intended to be used as a way to keep track of the currently loading tiles
 *
 */
@NotThreadSafe
class LoadingBucket {
    private final Collection<DataTile> tilesBeingLoaded = new ArrayList<>(10);

    void addTile(final DataTile tile) {
        // Tiles already loaded are never tracked, so adding one cannot hold back
        // isEverythingLoaded.
        if (!tile.isLoaded()) {
            tilesBeingLoaded.add(tile);
        }
    }

    boolean isEverythingLoaded() {
        return tilesBeingLoaded.isEmpty();
    }

    void onTileComplete(final DataTile completedTile) {
        // ArrayList.remove drops only the first equal entry. A tile added twice stays tracked
        // until it has been removed twice.
        tilesBeingLoaded.remove(completedTile);
    }

    void removeTile(final DataTile tile) {
        tilesBeingLoaded.remove(tile);
    }
}
