package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;
import com.weather.pangea.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This manages all of the {@link TileStateManager}.  One {@link TileStateManager} per time being displayed.
 * A Time being displayed requires data for every tile on the screen.
 */
@NotThreadSafe
public class TileDataManager {
    private static final String NULL_TILE_MESSAGE = "tile cannot be null";

    /**
     * Holds one TileStateManager per time.
     */
    private final TileStateManagersStorage stateManagersStorage = new TileStateManagersStorage();

    private final TileRenderer renderer;
    private final TileDownloadCalculator calculator;
    private final TileLruCacheManager<DataTile> cacheManager;

    private final boolean displayPlaceholders;
    private final boolean loadedIncludesPlaceholders;

    private @Nullable ProductInfo productInfo;
    private @Nullable ScreenBounds screenBounds;
    private @Nullable Long runTime;
    private List<Long> timesBeingDisplayed = Collections.emptyList();

    /**
     * Constructs the Tile Data Manager.
     * @param renderer where the produced {@link DataTile} end up after completion.
     * @param calculator used to calculate the level of detail used to display the tiles.
     * @param cacheManager how tiles are stored and cached for use between time managers.
     * @param displayPlaceholders true if placeholders should be displayed for the times being displayed.
     * @param loadedIncludesPlaceholders true if placeholder tiles count as loaded.
     */
    public TileDataManager(TileRenderer renderer,
                           TileDownloadCalculator calculator,
                           TileLruCacheManager<DataTile> cacheManager,
                           boolean displayPlaceholders,
                           boolean loadedIncludesPlaceholders) {
        this.renderer = Preconditions.checkNotNull(renderer, "render cannot be null");
        this.calculator = Preconditions.checkNotNull(calculator, "calculator cannot be null");
        this.cacheManager = Preconditions.checkNotNull(cacheManager, "cacheManager cannot be null");
        this.displayPlaceholders = displayPlaceholders;
        this.loadedIncludesPlaceholders = loadedIncludesPlaceholders;
    }

    public void setProductInfo(ProductInfo productInfo) {
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        this.updateCacheManagerLod();
        this.productInfo = productInfo;
        // Now that product info is known, make sure every displayed time has a state manager,
        // using the placeholder setting.
        for (Long time : timesBeingDisplayed) {
            this.getOrCreateStateManager(time, displayPlaceholders);
        }
    }

    /**
     * Remove all grid tiles that are not in a timestamp in the given set of times.
     * @param times times to keep.
     * @return times that needed to be removed.
     */
    public Collection<Long> removeTilesNotInTimes(Collection<Long> times) {
        return this.cacheManager.trimTilesNotInTime(times);
    }

    public List<Long> getTimesBeingDisplayed() {
        // Returns a copy, so later calls to setTimesBeingDisplayed don't change a list a caller
        // already holds.
        return Collections.unmodifiableList(new ArrayList<>(this.timesBeingDisplayed));
    }

    public void setTimesBeingDisplayed(List<Long> times) {
        // List equality depends on order, so the same times in a different order still trigger an
        // update.
        if (this.timesBeingDisplayed.equals(times)) return;
        this.timesBeingDisplayed = Collections.unmodifiableList(new ArrayList<>(times));
        this.updateTimesBoundsWithPlaceholders();
    }

    /**
     * Set the times to save tiles for even if they aren't displayed.
     * @param times times to save.
     */
    public void updateCacheSurvivorTimes(Collection<Long> times) {
        this.cacheManager.setSurvivorTimes(times);
    }

    private void updateTimesBoundsWithPlaceholders() {
        for (Long time : this.timesBeingDisplayed) {
            this.updateTimeBoundsWithPlaceholders(time);
        }
    }

    @CheckForNull
    private TileStateManager updateTimeBoundsWithPlaceholders(Long time) {
        // No state manager can exist before screen bounds are known, so this returns null until
        // updateScreenBounds runs.
        if (this.screenBounds == null) {
            return null;
        }
        TileStateManager tileStateManager = this.stateManagersStorage.getManager(time);
        // A new manager receives the bounds when it is created. An existing one is updated in
        // place.
        if (tileStateManager == null) {
            tileStateManager = this.getOrCreateStateManager(time, this.displayPlaceholders);
        } else {
            tileStateManager.updateScreenBounds(this.screenBounds, this.displayPlaceholders);
        }
        return tileStateManager;
    }

    /**
     * Updates the tile manager with the given {@code runTime}. When the {@code runTime} is not {@code null},
     * it is expected that all time requests will include the {@code runTime}.
     * @param runTime to sync tiles to. May be null.
     */
    public void setRunTime(@Nullable Long runTime) {
        // check if the run time is actually new.
        if (ObjectUtils.equalsWithNull(this.runTime, runTime)) return;
        this.runTime = runTime;
        // clear old run times
        for (Map.Entry<TileTimeKey, DataTile> entry : this.cacheManager.getCacheSnapshot().entrySet()) {
            // Every cached tile carrying any run time is dropped, not only tiles of the old run.
            // Tiles without a run time stay cached.
            boolean dataTileHasRunTime = entry.getValue().getRunTime() != null;
            if (dataTileHasRunTime) {
                this.cacheManager.remove(entry.getKey());
            }
        }

        // Reapplying the current bounds refreshes every state manager after the purge. This is
        // skipped until bounds exist.
        if (this.screenBounds != null) {
            // Update everything for current.
            this.updateScreenBounds(this.screenBounds);
        }
    }

    /**
     * Remove all DataTiles from cache.
     */
    public void clear() {
        // Only the cache is emptied. State managers are kept.
        this.cacheManager.trimCacheWithPolicy(CleanupPolicy.REMOVE_ALL);
    }

    /**
     * {@link TileStateManagersStorage#getOrCrateWithUpdatedBounds(TileRenderer, TileDownloadCalculator, TileLruCacheManager, ProductInfo, ScreenBounds, long, boolean, boolean)}
     */
    @CheckForNull
    private TileStateManager getOrCreateStateManager(long time, boolean shouldPlaceholders) {
        // productInfo and screenBounds may still be null here, and the result may be null.
        return this.stateManagersStorage.getOrCrateWithUpdatedBounds(
                this.renderer,
                this.calculator,
                this.cacheManager,
                this.productInfo,
                this.screenBounds,
                time,
                this.loadedIncludesPlaceholders,
                shouldPlaceholders);
    }

    /**
     * This is the main way to control the tiles that are being displayed. It updates the cache bounds and
     * level of detail, then updates each TileStateManager about the new required tiles.
     * @param screenBounds the bounds of the screen.
     */
    public void updateScreenBounds(ScreenBounds screenBounds) {
        Preconditions.checkNotNull(screenBounds, "screen bounds cannot be null");
        // update the screen bounds in each of the managers.
        this.screenBounds = screenBounds;
        cacheManager.setBounds(this.screenBounds.getBounds());
        this.updateCacheManagerLod();

        // Displayed times are updated with the placeholder setting. All other times are then
        // updated without placeholders.
        this.updateTimesBoundsWithPlaceholders();

        Collection<TileStateManager> shouldCareTiles = this.stateManagersStorage.getNotInDisplayTimeManagers(this.timesBeingDisplayed);

        for (TileStateManager manager : shouldCareTiles) {
            manager.updateScreenBounds(screenBounds, false);
        }
    }

    /**
     * Called when the download request for this tile completes.
     * @param tile the tile that was downloaded.
     * @param layerIndex the index of the result image.
     * @param tileResultData the data representing the result image.
     * @param time of the tile.
     * @param runTime of the data to associate with.
     */
    public void onMapTileDataLoaded(Tile tile, int layerIndex, NativeBuffer tileResultData, long time, @Nullable Long runTime) {
        Preconditions.checkNotNull(tile, NULL_TILE_MESSAGE);
        Preconditions.checkNotNull(tileResultData, "data cannot be null");
        // Results from another run time are dropped. For example, with current run time 100, a
        // result for 90 is ignored, while a result with a null run time is always accepted.
        if (shouldIgnore(runTime)) {
            return;
        }

        // A manager created only to receive data never displays placeholders.
        TileStateManager manager = this.getOrCreateStateManager(time, false);
        if (manager != null) {
            manager.onMapTileDataLoaded(tile, layerIndex, tileResultData, runTime);
        }
    }

    /**
     * Called when the download request for this tile completes, but has no data.
     * @param tile the tile that was downloaded.
     * @param layerIndex the index of the result image.
     * @param time of the tile.
     * @param runTime of the data to associate with.
     */
    public void onMapTileDataEmpty(Tile tile, int layerIndex, long time, @Nullable Long runTime) {
        Preconditions.checkNotNull(tile, NULL_TILE_MESSAGE);
        if (shouldIgnore(runTime)) {
            return;
        }

        TileStateManager manager = this.getOrCreateStateManager(time, false);
        if (manager != null) {
            manager.onMapTileDataEmpty(tile, layerIndex, runTime);
        }
    }

    /**
     * Called when an error occurred during the download.
     * @param tile the tile that was downloaded.
     * @param time of the tile.
     * @param runTime of the data to associate with.
     */
    public void onMapTileDataError(Tile tile, long time, @Nullable Long runTime) {
        Preconditions.checkNotNull(tile, NULL_TILE_MESSAGE);
        if (shouldIgnore(runTime)) {
            return;
        }
        TileStateManager manager = this.getOrCreateStateManager(time, false);
        if (manager != null) {
            manager.onMapTileDataError(tile);
        }
    }

    private boolean shouldIgnore(@Nullable Long runTime) {
        // A null run time is never ignored. When the current run time is null, every result that
        // carries a run time is ignored.
        return (runTime != null) && (!runTime.equals(this.runTime));
    }

    public boolean isTimeLoaded(long time) {
        // This may create a state manager as a side effect. It reports true when no manager exists
        // because bounds are unknown.
        TileStateManager tileStateManager = this.updateTimeBoundsWithPlaceholders(time);
        return tileStateManager == null || tileStateManager.isLoaded();
    }

    /**
     * Remove the given tile from the time manager.
     * @param tile to remove
     */
    public void removeTile(DataTile tile) {
        // Only the manager for the tile's current time is touched. Nothing happens if there is no
        // such manager.
        TileStateManager manager = this.stateManagersStorage.getManager(tile.getCurrentTime());
        if (manager != null) {
            manager.removeTile(tile);
        }
    }

    public boolean isTileLoaded(Tile tile, long time) {
        Preconditions.checkNotNull(tile, NULL_TILE_MESSAGE);
        // The lookup key carries no run time.
        DataTile dataTile = this.cacheManager.get(new TileTimeKey(tile, new RequestTime(time, null)));
        return dataTile != null && dataTile.isLoaded();
    }

    public int getTargetLevelOfDetail() {
        // Returns -1 while bounds or product info are unknown, and that value is also what the
        // cache receives as its LOD.
        if (this.screenBounds == null || this.productInfo == null) return -1;
        return this.calculator.getTargetLevelOfDetail(this.productInfo, this.screenBounds);
    }

    public void trimCacheWithPolicy(CleanupPolicy policy) {
        this.cacheManager.trimCacheWithPolicy(policy);
    }

    public void updateTilesInBuckets() {
        for (TileStateManager tileStateManager : this.stateManagersStorage.getAllTileManagers()) {
            tileStateManager.updateTilesInBuckets();
        }
    }

    private void updateCacheManagerLod() {
        this.cacheManager.setLod(this.getTargetLevelOfDetail());
    }
}
