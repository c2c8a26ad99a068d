package com.weather.pangea.layer.tile;

import android.support.annotation.RestrictTo;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.internal.LayerLoadingStateHolder;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import org.greenrobot.eventbus.EventBus;

/**
 * Interface to handle storage of certain tiles and state updating.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@ThreadSafe
public interface TileManager {
    /**
     * Register the EventBus.
     * @param eventBus The event bus to register
     */
    void register(EventBus eventBus);

    /**
     * Unregister the EventBus.
     * @param eventBus The event bus to unregister
     */
    void unregister(EventBus eventBus);


    /**
     * Get the current state of the loading in the tile manager.
     */
    LayerLoadingState getCurrentLoadingState();

    /**
     * Set the loading time for this manager.
     * @param loadingTime The loading time specified
     * @param updateTimestamp The time this update was requested
     */
    void setLoadingTime(long loadingTime, long updateTimestamp);

    /**
     * Set the current time for this manager.
     * @param currentTime The time to set
     * @param updateTimestamp The time this update was requested
     */
    void setCurrentTime(long currentTime, long updateTimestamp);

    /**
     * Set product info (run time and frame times) with the given product type.
     * @param productInfo The ProductInfo object containing frame and run times
     * @param productType The type of product ProductInfo to update
     */
    void setProductInfo(ProductInfo productInfo, int productType);

    /**
     * @return whether the given tile of the given product type and valid time is loaded.
     */
    boolean isTileLoaded(Tile tile, int productType, long validTime);

    /**
     * Updates the screen bounds of this manager.
     */
    void updateScreenBounds(ScreenBounds screenBounds);

    /**
     * Updates the run time affected by this manager.
     * @param runTime local time in millis representation for api run time
     */
    void setRunTime(@Nullable Long runTime);

    /**
     * Called for each map tile when it's finished loading with data.
     *
     * @param tile The tile of data which was loaded
     * @param requestRunTime The local time in millis representation of the run time for api requests used
     * to get this tile, or null if not specified
     * @param requestValidTime The local time in millis representation of the valid time for api requests
     * used to get this tile
     */
    void onMapTileDataLoaded(Tile tile, int productType, NativeBuffer buffer,
                             long requestValidTime, @Nullable Long requestRunTime);

    /**
     * Called for each map tile when it's finished loading without any data (for example, if there
     * is no imagery for this tile).
     *
     * @param tile The tile which was loaded
     * @param requestRunTime The local time in millis representation of the run time for api requests used
     * to get this tile, or null if not specified
     * @param requestValidTime The local time in millis representation of the valid time for api requests
     * used to get this tile
     */
    void onMapTileDataEmpty(Tile tile, int productType, long requestValidTime, @Nullable Long requestRunTime);

    /**
     * Removes stored tiles whose times are not in the given list.
     * @param times times that should be stored in cache.
     */
    void removeTilesNotInTimes(List<Long> times);

    /**
     * Called when a map tile fails to load.
     *
     * @param tile The tile which failed to load
     * @param requestRunTime local time in millis representation for run time in api requests. if null - product info not specified
     * @param requestValidTime local time in millis representation for valid time in api requests
     */
    void onMapTileDataError(Tile tile, int productType, long requestValidTime, @Nullable Long requestRunTime);

    /**
     * Updates all tiles that have failed to load.
     */
    void updateFailedTiles();

    /** Trim the cache using the provided cleanup policy. */
    void trimCacheWithPolicy(final CleanupPolicy cleanupPolicy);

    /** Destroy the manager and contained data. */
    void destroy();

    /**
     * Lock this manager for exclusive writing access
     */
    void lock();

    /**
     * Unlock this manager
     */
    void unlock();

    /** Set the holder that receives loading state changes. */
    void setLoadingStateHolder(final LayerLoadingStateHolder layerLoadingStateHolder);

}
