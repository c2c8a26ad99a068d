package com.weather.pangea.layer.tile;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.internal.LayerLoadingStateHolder;
import com.weather.pangea.layer.tile.cache.TileEvictingLruCache;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.greenrobot.eventbus.EventBus;

/**
 * An implementation of the {@link TileManager TileManager} interface
 * to manage all the data needs of a map
 * For animation, this class will deal with loading the tiles of multiple
 * frames, caching the back tiles for quicker rendering.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@ThreadSafe
public class DefaultTileManager implements TileManager {

    /**
     * Manages all of the various data used in multiple-frame animations.
     * This includes:
     *
     * <ul>
     * <li>All tiles and the time they correspond to; since tiles move
     * among different sets as time and model changes, this is needed
     * to track overall tile loading.</li>
     *
     * <li>Tiles that need to be painted (front tiles) in the current frame
     * for each pyramid level and tiles that need to be painted for subsequent
     * frames (back tiles)</li>
     *
     * <li>The most up-to-date information we have of the display/model combinations
     * we can currently expect to get data for.</li>
     * </ul>
     */
    private final TileDataManager tileDataManager;

    /**
     * The state of data loading; this information needs to be protected by {@code stateLock}.
     */
    @GuardedBy("stateLock")
    private LayerLoadingStateHolder loadingStateHolder;

    private final TileRenderer renderer;

    /**
     * Flag indicating that this object has been destroyed and should do nothing.
     * Note that this shares the lock of {@code stateLock}.
     */
    @GuardedBy("stateLock")
    private boolean destroyed;

    private final TileLruCacheManager<DataTile> cacheManager;

    private final OnMapTileCacheEntryRemoved entryRemovedListener;

    /**
     * This one lock guards loadingStateHolder and destroyed. It must be reentrant:
     * updateLoadingState takes it again while callers already hold it, and lock() lets callers
     * hold it across calls.
     */
    private final Lock stateLock = new ReentrantLock();

    public DefaultTileManager(TileRenderer renderer,
            TileDownloadCalculator downloadCalculator,
            int maxCacheSize,
            boolean downloadThirdOrder,
            boolean downloadFourthOrder) {
        this.renderer = Preconditions.checkNotNull(renderer);
        TileEvictingLruCache<DataTile> cache =
                new TileEvictingLruCache<>(maxCacheSize);
        this.cacheManager = new TileLruCacheManager<>(cache);
        // The listener shares stateLock, so cache eviction callbacks take the same lock as state
        // changes.
        this.entryRemovedListener = new OnMapTileCacheEntryRemoved(stateLock, renderer);
        cacheManager.addCacheListener(entryRemovedListener);
        tileDataManager = new TileDataManager(renderer, downloadCalculator, cacheManager, downloadThirdOrder, downloadFourthOrder);
        // Set afterwards because TileDataManager needs the cache manager, which needs the listener
        // registered first.
        entryRemovedListener.setTileDataManager(tileDataManager);
    }

    /** @see #DefaultTileManager(TileRenderer, TileDownloadCalculator, int, boolean, boolean) */
    DefaultTileManager(TileDataManager tileDataManager, TileRenderer tileRenderer) {
        // cacheManager and entryRemovedListener stay null with this constructor.
        this(tileDataManager, tileRenderer, null, null);
    }

    DefaultTileManager(TileDataManager tileDataManager, TileRenderer tileRenderer,
                       @Nullable TileLruCacheManager<DataTile> cacheManager,
                       @Nullable OnMapTileCacheEntryRemoved entryRemovedListener) {
        this.tileDataManager = tileDataManager;
        this.renderer = tileRenderer;
        this.cacheManager = cacheManager;
        this.entryRemovedListener = entryRemovedListener;
        if (this.entryRemovedListener != null) {
            this.entryRemovedListener.setTileDataManager(tileDataManager);
        }
    }

    @Override
    public void setLoadingStateHolder(LayerLoadingStateHolder loadingStateHolder) {
        stateLock.lock();
        try {
            this.loadingStateHolder = Preconditions
                    .checkNotNull(loadingStateHolder, "loadingStateHolder cannot be null");
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Propagates the newest version of ProductInfo to TileDataManager.
     *
     * @param productInfo the new product info
     * @param level       the level of this downloadable product (level of the layer that is requesting
     *                    it)
     */
    @Override
    public void setProductInfo(ProductInfo productInfo, int level) {
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        stateLock.lock();
        try {
            // Once destroyed, every state change is ignored.
            if (destroyed) {
                return;
            }
            tileDataManager.setProductInfo(productInfo);
            // -1 means no time is being loaded, so there is no status to refresh.
            if (loadingStateHolder.getLoadTime() != -1L) {
                updateLoadingState(loadingStateHolder.getLoadTime());
            }
        } finally {
            stateLock.unlock();
        }
    }

    /** @see TileManager#setCurrentTime(long, long) */
    @Override
    public void setCurrentTime(long currentTime, long nextTime) {
        stateLock.lock();
        try {
            if (destroyed) {
                return;
            }
            // Only the current time is marked as displayed. The next time does not count here.
            tileDataManager.setTimesBeingDisplayed(Collections.singletonList(currentTime));
            // Keeps the tiles of the loading time from eviction as well. For example, current 100
            // and load 200 give survivors [100, 200]. When the two times are equal, the survivor
            // times are left unchanged.
            if (loadingStateHolder.getLoadTime() != currentTime) {
                tileDataManager.updateCacheSurvivorTimes(Collections.unmodifiableList(Arrays.asList(
                        currentTime, loadingStateHolder.getLoadTime())));
            }
        } finally {
            stateLock.unlock();
        }
    }

    /** @see TileManager#setLoadingTime(long, long) */
    @Override
    public void setLoadingTime(long displayTime, long nextTime) {
        stateLock.lock();
        try {
            if (destroyed) {
                return;
            }
            // A display time of -1 means nothing is being loaded, so the state is LOADED at once.
            loadingStateHolder.setLoadTime(displayTime, displayTime == -1
                    ? LayerLoadingState.LOADED
                    : getLoadingState(displayTime));
            // add displayTime to the cache survivor times because the displayed frame may not
            // match the loading time (for example, the loading time could be the next time)
            List<Long> cacheSurvivorTimes = new ArrayList<>(tileDataManager.getTimesBeingDisplayed());
            cacheSurvivorTimes.add(displayTime);
            tileDataManager.updateCacheSurvivorTimes(Collections.unmodifiableList(cacheSurvivorTimes));
        } finally {
            stateLock.unlock();
        }
    }

    /** @see TileManager#setRunTime(Long) */
    @Override
    public void setRunTime(@Nullable Long runtime) {
        stateLock.lock();
        try {
            if (destroyed) {
                return;
            }
            tileDataManager.setRunTime(runtime);
        } finally {
            stateLock.unlock();
        }
    }

    /** @see TileManager#removeTilesNotInTimes(List) */
    @Override
    public void removeTilesNotInTimes(List<Long> tileTimes) {
        stateLock.lock();
        try {
            if (!destroyed) {
                // The renderer drops each time whose tiles were removed.
                for (Long time : tileDataManager.removeTilesNotInTimes(tileTimes)) {
                    renderer.removeTime(time);
                }
            }
        } finally {
            stateLock.unlock();
        }
    }

    /** @see TileManager#destroy() */
    @Override
    public void destroy() {
        stateLock.lock();
        try {
            // Setting the flag under the lock means a locked method already running finishes
            // first, and later ones return early. clear() runs after the lock is released.
            destroyed = true;
        } finally {
            stateLock.unlock();
        }
        tileDataManager.clear();
    }

    @Override
    public void register(EventBus eventBus) {
        // TileDataManager does not require registration
    }

    @Override
    public void unregister(EventBus eventBus) {
        // TileDataManager does not require registration
    }

    /** @see TileManager#lock() */
    @Override
    public void lock() {
        // Exposes stateLock to callers. Each lock() must be paired with unlock() on the same
        // thread. Because the lock is reentrant, nested calls from that thread do not block.
        stateLock.lock();
    }

    /** @see TileManager#unlock() */
    @Override
    public void unlock() {
        stateLock.unlock();
    }

    /**
     * The view has been resized and the current tile display order has been recalculated.
     *
     * @param screenBounds the new ScreenBounds that represent the displayed view
     */
    @Override
    public void updateScreenBounds(ScreenBounds screenBounds) {
        Preconditions.checkNotNull(screenBounds, "screen bounds cannot be null");
        stateLock.lock();
        try {
            if (destroyed) {
                return;
            }
            tileDataManager.updateScreenBounds(screenBounds);
            if (loadingStateHolder.getLoadTime() != -1L) {
                updateLoadingState(loadingStateHolder.getLoadTime());
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * A downloaded and decoded tile image has been loaded.
     *
     * @param tile        the {@code Tile} associated with the image
     * @param productType the productType of the data
     * @param data        the data
     * @param requestTime the request time of the response
     * @param runTime     the run time, may be null if not needed
     */
    @Override
    public void onMapTileDataLoaded(Tile tile, int productType, NativeBuffer data, long requestTime,
                                    @Nullable Long runTime) {
        stateLock.lock();
        try {
            if (!destroyed) {
                tileDataManager.onMapTileDataLoaded(tile, productType,
                        data, requestTime, runTime);
                updateLoadingState(requestTime);
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Data for a time other than the current load time never changes the reported state. This
     * re-enters the lock that callers already hold.
     */
    private void updateLoadingState(long displayTime) {
        stateLock.lock();
        try {
            if (loadingStateHolder.getLoadTime() == displayTime) {
                loadingStateHolder.updateStatusForTime(displayTime, getLoadingState(displayTime));
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * The downloaded tile data was null and there is no data.
     *
     * @param tile        the tile
     * @param productType the product type of the empty tile
     * @param requestTime the request time of the data
     * @param runTime     the run time (or {@code null})
     */
    @Override
    public void onMapTileDataEmpty(Tile tile, int productType, long requestTime,
                                   @Nullable Long runTime) {
        stateLock.lock();
        try {
            if (!destroyed) {
                tileDataManager.onMapTileDataEmpty(tile, productType, requestTime, runTime);
                updateLoadingState(requestTime);
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * There was an error downloading (or decoding) the data for the given tile.
     *
     * @param tile        the tile
     * @param productType the product type
     * @param requestTime the request time
     * @param runTime     the run time (or {@code null})
     */
    @Override
    public void onMapTileDataError(Tile tile, int productType, long requestTime, @Nullable Long runTime) {
        stateLock.lock();
        try {
            if (!destroyed) {
                tileDataManager.onMapTileDataError(tile, requestTime, runTime);
                updateLoadingState(requestTime);
            }
        } finally {
            stateLock.unlock();
        }
    }

    /** @see TileManager#isTileLoaded(Tile, int, long) */
    @Override
    public boolean isTileLoaded(Tile tile, int productType, long requestTime) {
        // Not guarded by stateLock, and the product type is not consulted. Loaded status depends
        // only on the tile and the time.
        return tileDataManager.isTileLoaded(tile, requestTime);
    }

    @Override
    public LayerLoadingState getCurrentLoadingState() {
        stateLock.lock();
        try {
            return loadingStateHolder.getCurrentState();
        } finally {
            stateLock.unlock();
        }
    }

    /** @see TileManager#trimCacheWithPolicy(CleanupPolicy) */
    @Override
    public void trimCacheWithPolicy(CleanupPolicy policy) {
        // Runs without stateLock and even after destroy.
        tileDataManager.trimCacheWithPolicy(policy);
    }

    /**
     * Updates the tiles in the tile data manager's buckets to reflect their current existence in
     * the cache (or lack of), then refreshes the loading state of the current load time.
     */
    @Override
    public void updateFailedTiles() {
        stateLock.lock();
        try {
            if (!destroyed) {
                tileDataManager.updateTilesInBuckets();
                if (loadingStateHolder.getLoadTime() != -1L) {
                    updateLoadingState(loadingStateHolder.getLoadTime());
                }
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Determines and returns the loading state for the given time.
     *
     * @param time time to check loading state for
     * @return the loading state for the given time
     */
    private LayerLoadingState getLoadingState(long time) {
        // Any time not reported as loaded counts as LOADING.
        return tileDataManager.isTimeLoaded(time) ? LayerLoadingState.LOADED : LayerLoadingState.LOADING;
    }
}
