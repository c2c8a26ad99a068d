/*
 * Callback for removals from the map tile cache. For each removed tile it tells the renderer,
 * removes the tile from the tile data manager while holding the supplied lock, and then destroys
 * the tile. The data manager is set after construction, so setTileDataManager must be called
 * before any entry is removed.
 */
package com.weather.pangea.layer.tile;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.cache.OnCacheEntryRemovedListener;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.concurrent.locks.Lock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * This class is used as a callback when a tile is removed from the map tile cache.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@ThreadSafe
public class OnMapTileCacheEntryRemoved implements OnCacheEntryRemovedListener<DataTile> {
    private final Lock lock;
    /**
     * Assigned only by setTileDataManager; both the write and the read in entryRemoved happen
     * while lock is held.
     */
    @GuardedBy("lock") private TileDataManager tileDataManager;
    final TileRenderer renderer;

    public OnMapTileCacheEntryRemoved(final Lock dataManagerLock, final TileRenderer tileRenderer) {
        lock = Preconditions.checkNotNull(dataManagerLock, "dataManagerLock cannot be null");
        renderer = Preconditions.checkNotNull(tileRenderer, "render cannot be null");
    }

    public void setTileDataManager(final TileDataManager newTileDataManager) {
        lock.lock();
        try {
            this.tileDataManager = Preconditions.checkNotNull(newTileDataManager, "tileDataManager cannot be null");
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void entryRemoved(final boolean evicted, final TileTimeKey key, final DataTile tile, @Nullable final DataTile newValue) {
        renderer.onTileRemoved(tile);

        lock.lock();
        try {
            tileDataManager.removeTile(tile);
        } finally {
            lock.unlock();
        }
        // Runs after the lock is released and after both the renderer and the data manager have
        // been told of the removal.
        tile.destroy();
    }
}
