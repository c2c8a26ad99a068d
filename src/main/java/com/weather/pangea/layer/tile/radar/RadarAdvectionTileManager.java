package com.weather.pangea.layer.tile.radar;

import android.util.SparseArray;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.event.AnimationStartedEvent;
import com.weather.pangea.event.AnimationStoppedEvent;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.internal.LayerLoadingStateHolder;
import com.weather.pangea.layer.tile.OnMapTileCacheEntryRemoved;
import com.weather.pangea.layer.tile.TileDataManager;
import com.weather.pangea.layer.tile.TileManager;
import com.weather.pangea.layer.tile.TileTimeFinder;
import com.weather.pangea.layer.tile.cache.TileEvictingLruCache;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.radar.RadarAdvectionRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Responsible for handling map-tile data and time transitions for a radar advection layer.
 * It keeps an {@link AdvectionTime} for the map tile times being displayed, and
 * an {@link AdvectionTime} for the map tile times being loaded.
 * <p>
 * It works with one {@link TileDataManager} to load data for radar and one for motion data.
 * The two {@link TileDataManager} object may have different tile and cache sizes.
 */
@ThreadSafe
public class RadarAdvectionTileManager implements TileManager
{
    private static final String TAG = RadarAdvectionTileManager.class.getSimpleName();

    private final RadarAdvectionRenderer renderer;

    private final TileLruCacheManager<DataTile> radarTileCacheManager;
    private final TileLruCacheManager<DataTile> radarMotionTileCacheManager;
    private final OnMapTileCacheEntryRemoved radarTileCacheRemoveListener;
    private final OnMapTileCacheEntryRemoved radarMotionTileCacheRemoveListener;
    private final TileDataManager radarTileDataManager;
    private final TileDataManager motionTileDataManager;
    private final TileTimeFinder timeFinder;
    private final SparseArray<TileDataManager> productTypeToTileDataManagerMap;
    private final AdvectionTimeUpdater currentTimeUpdater;
    private final AdvectionTimeUpdater loadingTimeUpdater;
    /**
     * Reentrant so private helpers can lock again while a caller already holds it; the cache
     * removal listeners and the public lock() and unlock() share this same lock.
     */
    private final Lock stateLock = new ReentrantLock();

    @GuardedBy(value="stateLock")
    private LayerLoadingStateHolder loadingStateHolder;

    @GuardedBy(value="stateLock")
    private boolean destroyed;

    /**
     * {@link AdvectionTime} object that controls the currently displayed time
     * (or null if they are unknown or nothing should be displayed on the screen)
     */
    private AdvectionTime currentAdvectionTime;

    /**
     * {@link AdvectionTime} object that controls the currently loadTime
     * (or null if they are unknown or nothing should be downloaded from the cache)
     */
    private AdvectionTime loadingAdvectionTime;

    /**
     * Constructor which uses the given parameters to create
     * {@link TileDataManager} objects with {@link TileLruCacheManager} caches inside of them.
     *
     * @param renderer layer radar renderer
     * @param radarCalculator handles finding which tiles should be downloaded on the screen for the radar layer
     * @param motionCalculator handles finding which tiles should be downloaded on the screen for the motion vector values
     * @param productTypeGroup the group of products used for getting product IDs
     * @param radarTileCacheSize size of the radar tile cache
     * @param radarMotionTileCacheSize size of the motion tile cache
     * @param cacheRadarBuckets a flag for whether or not radar tiles should be cached in buckets
     * @param cacheMotionBuckets not used; motion tiles are never cached in buckets
     */
    public RadarAdvectionTileManager(RadarAdvectionRenderer renderer, TileDownloadCalculator radarCalculator, TileDownloadCalculator motionCalculator,
        ProductTypeGroup productTypeGroup, int radarTileCacheSize, int radarMotionTileCacheSize, boolean cacheRadarBuckets, boolean cacheMotionBuckets)
    {
        // Preconditions.checkNotNull returns its argument, so the check and the assignment happen
        // together.
        this.renderer = Preconditions.checkNotNull(renderer, "render cannot be null");
        Preconditions.checkNotNull(productTypeGroup, "productTypeGroup cannot be null");

        // Radar and motion tiles get separate caches so each can have its own size.
        radarTileCacheManager = new TileLruCacheManager<>(new TileEvictingLruCache<DataTile>(radarTileCacheSize));
        radarMotionTileCacheManager = new TileLruCacheManager<>(new TileEvictingLruCache<DataTile>(radarMotionTileCacheSize));

        // Both listeners get stateLock so cache removals are serialized with this manager's state
        // changes.
        radarTileCacheRemoveListener = new OnMapTileCacheEntryRemoved(stateLock, renderer);
        radarMotionTileCacheRemoveListener = new OnMapTileCacheEntryRemoved(stateLock, renderer);

        radarTileDataManager = new TileDataManager(renderer.getRadarRenderer(), radarCalculator,
            radarTileCacheManager, cacheRadarBuckets, false);

        motionTileDataManager = new TileDataManager(renderer.getRadarMotionRenderer(), motionCalculator,
            radarMotionTileCacheManager, false, false);

        // The listeners were created before the data managers existed, so they are linked here.
        radarTileCacheRemoveListener.setTileDataManager(radarTileDataManager);
        radarMotionTileCacheRemoveListener.setTileDataManager(motionTileDataManager);

        // The time finder searches both caches when working out before and next times.
        timeFinder = new TileTimeFinder(Collections.unmodifiableList(Arrays.asList(radarTileCacheManager, radarMotionTileCacheManager)));

        // createDataManagerMapping reads radarTileDataManager and motionTileDataManager, so it
        // must run after both are assigned.
        productTypeToTileDataManagerMap = createDataManagerMapping();

        // Separate updaters let the displayed time and the loading time move independently.
        currentTimeUpdater = new AdvectionTimeUpdater(timeFinder, productTypeGroup);
        loadingTimeUpdater = new AdvectionTimeUpdater(timeFinder, productTypeGroup);

        // Listeners are added last, once each one already has its data manager.
        radarTileCacheManager.addCacheListener(radarTileCacheRemoveListener);
        radarMotionTileCacheManager.addCacheListener(radarMotionTileCacheRemoveListener);
    }

    /**
     * Creates a mapping from product type IDs to tile data managers so that fetching data will be easier in
     * the {@link RadarAdvectionTileManager#onMapTileDataLoaded} method and
     * {@link RadarAdvectionTileManager#onMapTileDataEmpty},
     * {@link RadarAdvectionTileManager#onMapTileDataError} methods
     */
    private SparseArray<TileDataManager> createDataManagerMapping()
    {
        SparseArray<TileDataManager> mapping = new SparseArray<>();
        // product types 1 and 2 are radar data, 3 and 4 are motion data
        mapping.put(1, radarTileDataManager);
        mapping.put(2, radarTileDataManager);
        mapping.put(3, motionTileDataManager);
        mapping.put(4, motionTileDataManager);
        return mapping;
    }

    /**
     * Constructor which takes in the given dependencies and sets up the cache manager listeners and
     * {@link RadarAdvectionTileManager#productTypeToTileDataManagerMap}
     *
     * @param radarTileDataManager {@link TileDataManager} object for the radar tiles which handles loading tile data and keeping track of the LOD which should be used
     * @param motionTileDataManager {@link TileDataManager} object for the motion tiles which handles loading tile data and keeping track of the LOD which should be used
     * @param timeFinder {@link TileTimeFinder} object for the given layer which handles finding time ranges for the tile cache
     * @param renderer {@link RadarAdvectionRenderer} object which will be used to set data
     * @param productTypeGroup the {@link ProductTypeGroup} for the layer which will find the correct product IDs for cache loading
     * @param radarTileCacheManager cache manager for the radar tiles
     * @param radarMotionTileCacheManager cache manager for the motion tiles
     * @param radarTileCacheRemoveListener listener for removing radar tiles from the cache
     * @param radarMotionTileCacheRemoveListener listener for removing motion tiles from the cache
     */
    @SuppressWarnings("PMD.ExcessiveParameterList")
    RadarAdvectionTileManager(TileDataManager radarTileDataManager, TileDataManager motionTileDataManager,
        TileTimeFinder timeFinder, RadarAdvectionRenderer renderer, ProductTypeGroup productTypeGroup,
        TileLruCacheManager<DataTile> radarTileCacheManager, TileLruCacheManager<DataTile> radarMotionTileCacheManager,
        OnMapTileCacheEntryRemoved radarTileCacheRemoveListener, OnMapTileCacheEntryRemoved radarMotionTileCacheRemoveListener)
    {
        this.radarTileDataManager = radarTileDataManager;
        this.motionTileDataManager = motionTileDataManager;
        this.timeFinder = timeFinder;
        this.renderer = renderer;
        // Must stay after the data manager fields are assigned, because the mapping reads them.
        this.productTypeToTileDataManagerMap = createDataManagerMapping();

        this.currentTimeUpdater = new AdvectionTimeUpdater(timeFinder, productTypeGroup);
        this.loadingTimeUpdater = new AdvectionTimeUpdater(timeFinder, productTypeGroup);

        this.radarTileCacheManager = radarTileCacheManager;
        this.radarMotionTileCacheManager = radarMotionTileCacheManager;

        this.radarTileCacheRemoveListener = radarTileCacheRemoveListener;
        this.radarMotionTileCacheRemoveListener = radarMotionTileCacheRemoveListener;

        radarTileCacheRemoveListener.setTileDataManager(radarTileDataManager);
        radarMotionTileCacheRemoveListener.setTileDataManager(motionTileDataManager);
    }

    @Override
    public void setLoadingStateHolder(LayerLoadingStateHolder loadingStateHolder)
    {
        stateLock.lock();
        try
        {
            // This must be set before any call reaches updateLoadingState or
            // getCurrentLoadingState, which use it without a null check.
            this.loadingStateHolder = Preconditions.checkNotNull(loadingStateHolder, "loadingStateHolder cannot be null");
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * This method is called when the product information for a product type has been loaded.
     * LOD is set and checked with the correct tile manager based on the product's type
     *
     * @param productInfo the product info
     * @param productId the product ID
     */
    @Override
    public void setProductInfo(ProductInfo productInfo, int productId)
    {
        stateLock.lock();
        try
        {
            // After destroy(), every state-changing call returns here without doing anything.
            if (destroyed)
            {
                return;
            }

            // SparseArray.get returns null for product IDs that have no mapping.
            TileDataManager tileDataManager = productTypeToTileDataManagerMap.get(productId);
            if (tileDataManager == null)
            {
                LogUtil.w(TAG, "got product info for unknown product type %d", productId);
                return;
            }

            // Product info is applied for all four types, but only types 1 and 3 below change a
            // level of detail.
            tileDataManager.setProductInfo(productInfo);
            int lodTarget = tileDataManager.getTargetLevelOfDetail();

            AdvectionTime updatedCurrentTime;
            AdvectionTime updatedLoadTime;
            // Types 2 and 4 return here after setProductInfo, without refreshing the display or
            // the loading state.
            switch (productId)
            {
                case 1:
                    updatedCurrentTime = currentTimeUpdater.setDataLod(lodTarget);
                    updatedLoadTime = loadingTimeUpdater.setDataLod(lodTarget);
                    break;

                case 3:
                    updatedCurrentTime = currentTimeUpdater.setMotionLod(lodTarget);
                    updatedLoadTime = loadingTimeUpdater.setMotionLod(lodTarget);
                    break;

                default:
                    return;
            }

            // The display is updated before the loading time, so each step recomputes cache
            // survivors from the latest pair.
            updateCurrentDisplay(updatedCurrentTime);
            updateLoadingState(updatedLoadTime);
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Updates the displayed {@link AdvectionTime} held by the layer based on the given {@link AdvectionTime} object
     * which was created by the {@link AdvectionTimeUpdater} object
     * and refreshes the survivors for the cache by making known what data is currently important for the layer.
     * (If the {@link AdvectionTime} object is null or has nothing to show, then the display is cleared)
     *
     * @param timeToDisplay the possible new advection time from the map
     */
    private void updateCurrentDisplay(@Nullable AdvectionTime timeToDisplay)
    {
        // Stored before the null check so that clearDisplayed computes survivors from the new
        // value.
        currentAdvectionTime = timeToDisplay;

        if (timeToDisplay == null || !timeToDisplay.hasSomethingToShow())
        {
            clearDisplayed();
        }
        else
        {
            renderer.setAdvectionTime(timeToDisplay.getBeforeTime(), timeToDisplay.getExactTime(), timeToDisplay.getNextTime());

            List<Long> timesBeingRendered = timeToDisplay.getTimesInRendering();
            radarTileDataManager.setTimesBeingDisplayed(timesBeingRendered);
            motionTileDataManager.setTimesBeingDisplayed(timesBeingRendered);
            // The level of detail always comes from the displayed-time updater, never from the
            // loading one.
            renderer.setLevelOfDetail(currentTimeUpdater.getDataLod());

            // Survivors are recalculated here; clearDisplayed does the same on the other branch.
            updateSurvivorTimesInCache(currentAdvectionTime, loadingAdvectionTime);
        }
    }

    /**
     * Updates the {@link AdvectionTime} object that is held onto by {@link RadarAdvectionTileManager#loadingAdvectionTime}
     * based on the given {@link AdvectionTime} object.
     * If the given {@link AdvectionTime} object has something to show, then this method sets the state to
     * {@link LayerLoadingState#LOADED}, otherwise to {@link LayerLoadingState#LOADING}, and refreshes the cache
     * survivors. If the passed in parameter is null, then the state is considered {@link LayerLoadingState#LOADED}.
     *
     * @param timeToLoad the possible new time for loading data from the map
     */
    private void updateLoadingState(@Nullable AdvectionTime timeToLoad)
    {
        LayerLoadingState stateToSet;
        // A null time counts as LOADED. Only a non-null time with nothing to show reports LOADING.
        if (timeToLoad == null || timeToLoad.hasSomethingToShow())
        {
            stateToSet = LayerLoadingState.LOADED;
        }
        else
        {
            stateToSet = LayerLoadingState.LOADING;
        }

        // Assigned before the survivor update so that the new loading time is protected in the
        // caches.
        loadingAdvectionTime = timeToLoad;

        updateSurvivorTimesInCache(currentAdvectionTime, loadingAdvectionTime);

        // Callers already hold stateLock, so this is a reentrant lock.
        stateLock.lock();
        try
        {
            // The holder keeps its current load time; only the state changes.
            long runTime = loadingStateHolder.getLoadTime();
            loadingStateHolder.setLoadTime(runTime, stateToSet);
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Sets the current time to the given times and uses the cache to find which timestamps the renderer
     * should display. If nothing can be shown for the value returned from the
     * {@link AdvectionTimeUpdater#updateTime(long, long)} method, then the display for this layer is cleared.
     * Otherwise the timestamps are sent to the renderer.
     *
     * @param startTime the current start time passed to the layer from the episode which the map is rendering
     * @param endTime the current end time passed to the layer from the episode which the map is rendering
     */
    @Override
    public void setCurrentTime(long startTime, long endTime)
    {
        stateLock.lock();
        try
        {
            if (destroyed)
            {
                return;
            }

            // May return null, and updateCurrentDisplay then clears the display.
            AdvectionTime updatedAdvectionTime = currentTimeUpdater.updateTime(startTime, endTime);

            updateCurrentDisplay(updatedAdvectionTime);
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Method which removes all times that are in the two radar tiles' currently displayed times.
     */
    private void clearDisplayed()
    {
        radarTileDataManager.setTimesBeingDisplayed(Collections.<Long>emptyList());
        motionTileDataManager.setTimesBeingDisplayed(Collections.<Long>emptyList());
        // -1 for all three times leaves the renderer with nothing to draw.
        renderer.setAdvectionTime(-1, -1, -1);
        updateSurvivorTimesInCache(currentAdvectionTime, loadingAdvectionTime);
    }

    /**
     * Sets the load time to the given value and uses the cache to find what the earlier/later
     * times should be for the load time. If not valid times are found, then this will make
     * the loading state go to {@link LayerLoadingState#LOADING} and refresh the cache.
     *
     * @param startTime the loading start time passed to the layer from the episode which the map is rendering
     * @param endTime the loading end time passed to the layer from the episode which the map is rendering
     */
    @Override
    public void setLoadingTime(long startTime, long endTime)
    {
        stateLock.lock();
        try
        {
            if (destroyed)
            {
                return;
            }

            AdvectionTime tempLoadingTime = loadingTimeUpdater.updateTime(startTime, endTime);

            updateLoadingState(tempLoadingTime);
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Passes the run time to both tile data managers and invalidates the time updaters.
     *
     * @param runTime the run time that should be used for finding the correct tiles
     */
    @Override
    public void setRunTime(@Nullable Long runTime)
    {
        stateLock.lock();
        try
        {
            if (destroyed)
            {
                return;
            }

            // This only invalidates the updaters. The new run time takes effect on the next time,
            // bounds or data update.
            radarTileDataManager.setRunTime(runTime);
            motionTileDataManager.setRunTime(runTime);
            currentTimeUpdater.invalidate();
            loadingTimeUpdater.invalidate();
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Removes all tile data from {@link RadarAdvectionTileManager#radarTileDataManager} and
     * {@link RadarAdvectionTileManager#motionTileDataManager} that has tiles
     * that are not in the given list of times. Then this method removes from the renderer each time
     * returned by the tile data managers.
     *
     * @param timeList list of safe times
     */
    @Override
    public void removeTilesNotInTimes(List<Long> timeList)
    {
        stateLock.lock();
        try
        {
            if (destroyed)
            {
                return;
            }

            // A set, so a time reported by both data managers is removed from the renderer only
            // once.
            final Collection<Long> safeTimes = new HashSet<>();
            safeTimes.addAll(radarTileDataManager.removeTilesNotInTimes(timeList));
            safeTimes.addAll(motionTileDataManager.removeTilesNotInTimes(timeList));
            for (Long safeTime : safeTimes)
            {
                renderer.removeTime(safeTime);
            }

            // The removed tiles may have been the basis for the current before and next times, so
            // both updaters must recompute.
            currentTimeUpdater.invalidate();
            loadingTimeUpdater.invalidate();
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Marks this manager as destroyed and clears the two tile data managers.
     */
    @Override
    public void destroy()
    {
        stateLock.lock();
        try
        {
            // Calls that take the lock after this see destroyed and return. The data managers are
            // cleared after the flag is set.
            destroyed = true;
        }
        finally
        {
            stateLock.unlock();
        }
        radarTileDataManager.clear();
        motionTileDataManager.clear();
    }

    @Override
    public void lock()
    {
        // Exposes stateLock directly. Every lock() needs a matching unlock() on the same thread.
        stateLock.lock();
    }

    @Override
    public void unlock()
    {
        stateLock.unlock();
    }

    /**
     * Passes the screen bounds to both tile data managers and updates the displayed and loading times
     * with the resulting levels of detail.
     *
     * @param screenBounds screen bounds used for download calculations
     */
    @Override
    public void updateScreenBounds(ScreenBounds screenBounds)
    {
        stateLock.lock();
        try
        {
            if (destroyed)
            {
                return;
            }

            // This runs after the destroyed check, so a null argument on a destroyed manager
            // returns silently.
            Preconditions.checkNotNull(screenBounds, "updateScreenBounds cannot be null");

            radarTileDataManager.updateScreenBounds(screenBounds);
            motionTileDataManager.updateScreenBounds(screenBounds);

            // The levels of detail are read after both managers have seen the new bounds, so they
            // match those bounds.
            int motionlod = motionTileDataManager.getTargetLevelOfDetail();
            int radarlod = radarTileDataManager.getTargetLevelOfDetail();

            AdvectionTime updatedCurrentTime = currentTimeUpdater.updateScreenBounds(screenBounds, radarlod, motionlod);
            updateCurrentDisplay(updatedCurrentTime);

            AdvectionTime updatedLoadTime = loadingTimeUpdater.updateScreenBounds(screenBounds, radarlod, motionlod);
            updateLoadingState(updatedLoadTime);
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Passes the loaded tile data to the {@link TileDataManager} for the given productTypeId.
     * The data is destroyed if this manager is destroyed or the product type is unknown.
     *
     * @param key the tile for the given data
     * @param productTypeId the map product ID which determines which tile manager should set the tile data
     * @param data ByteBuffer-based native buffer for the tile data
     * @param timeMillis time of the tile data
     * @param optionalAnotherTimeMillis optional second time for the tile data, or null
     */
    @Override
    public void onMapTileDataLoaded(Tile key, int productTypeId, NativeBuffer data, long timeMillis, @Nullable Long optionalAnotherTimeMillis)
    {
        stateLock.lock();
        try
        {
            if (destroyed)
            {
                // The buffer is not handed on, so it must be freed here. At 556 its ownership
                // passes to the data manager.
                data.destroy();
                return;
            }

            TileDataManager tileDataManager = productTypeToTileDataManagerMap.get(productTypeId);
            if (tileDataManager == null)
            {
                LogUtil.w(TAG, "got tile data for unknown product type %d", productTypeId);
                data.destroy();
                return;
            }

            tileDataManager.onMapTileDataLoaded(key, productTypeId, data, timeMillis, optionalAnotherTimeMillis);
            // Only timeMillis drives the state refresh; the optional second time is not used.
            updateStateAfterDataChange(timeMillis);
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Tells the {@link TileDataManager} for the given product type that the tile had no data.
     *
     * @param key the tile for the given data
     * @param productTypeId the map product ID which determines which tile manager should set the tile data
     * @param timeMillis time of the tile data
     * @param optionalAnotherTimeMillis optional second time for the tile data, or null
     */
    @Override
    public void onMapTileDataEmpty(Tile key, int productTypeId, long timeMillis, @Nullable Long optionalAnotherTimeMillis)
    {
        stateLock.lock();
        try
        {
            if (destroyed)
            {
                return;
            }

            TileDataManager tileDataManager = productTypeToTileDataManagerMap.get(productTypeId);
            if (tileDataManager == null)
            {
                LogUtil.w(TAG, "got empty tile for unknown product type %d", productTypeId);
                return;
            }

            tileDataManager.onMapTileDataEmpty(key, productTypeId, timeMillis, optionalAnotherTimeMillis);
            updateStateAfterDataChange(timeMillis);
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Tells the {@link TileDataManager} for the given product type that downloading the tile failed.
     *
     * @param key the tile for the given data
     * @param productTypeId the map product ID which determines which tile manager should set the tile data
     * @param timeMillis time of the tile data
     * @param optionalAnotherTimeMillis optional second time for the tile data, or null
     */
    @Override
    public void onMapTileDataError(Tile key, int productTypeId, long timeMillis, @Nullable Long optionalAnotherTimeMillis)
    {
        stateLock.lock();
        try
        {
            if (destroyed)
            {
                return;
            }

            TileDataManager tileDataManager = productTypeToTileDataManagerMap.get(productTypeId);
            if (tileDataManager == null)
            {
                LogUtil.w(TAG, "got tile error for unknown product type %d", productTypeId);
                return;
            }

            // Unlike the loaded and empty paths, the error call does not pass productTypeId.
            tileDataManager.onMapTileDataError(key, timeMillis, optionalAnotherTimeMillis);
            updateStateAfterDataChange(timeMillis);
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Method to update the displayed and loading {@link AdvectionTime} objects.
     * It calls the {@link AdvectionTimeUpdater#onDataChange(long)} method to get
     * the updated time data and updates the two objects if they have changed.
     *
     * @param timeMS the time of the data that changed
     */
    private void updateStateAfterDataChange(long timeMS)
    {
        // Reentrant; every caller already holds stateLock.
        stateLock.lock();
        try
        {
            AdvectionTime intermediateTime1 = currentTimeUpdater.onDataChange(timeMS);
            // A null result means no change. The current times are kept instead of being cleared
            // as updateCurrentDisplay(null) would do.
            if (intermediateTime1 != null)
            {
                updateCurrentDisplay(intermediateTime1);
            }

            AdvectionTime intermediateTime2 = loadingTimeUpdater.onDataChange(timeMS);
            if (intermediateTime2 != null)
            {
                updateLoadingState(intermediateTime2);
            }
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Checks whether a tile is loaded using the {@link TileDataManager#isTileLoaded(Tile, long)} method
     * of the tile data manager for the given product type.
     *
     * @param tileKey the tile that should be in the cache
     * @param productTypeId the map product ID which determines which tile manager should determine validity
     * @param time the time of the tile
     * @return true if and only if a radar/motion tile (depending on the product ID) is loaded for the given tile
     */
    @Override
    public boolean isTileLoaded(Tile tileKey, int productTypeId, long time)
    {
        // This reads no guarded state, so it neither takes the lock nor checks destroyed.
        TileDataManager tileDataManager = productTypeToTileDataManagerMap.get(productTypeId);
        if (tileDataManager == null)
        {
            LogUtil.w(TAG, "Requesting isTileLoaded for unknown product type %d", productTypeId);
            return false;
        }
        return tileDataManager.isTileLoaded(tileKey, time);
    }

    @Override
    public LayerLoadingState getCurrentLoadingState()
    {
        stateLock.lock();
        try
        {
            // Throws a NullPointerException if setLoadingStateHolder was never called.
            return loadingStateHolder.getCurrentState();
        }
        finally
        {
            stateLock.unlock();
        }
    }

    @Override
    public void register(EventBus eventBus)
    {
        // This subscribes onAnimationStarted and onAnimationStopped.
        eventBus.register(this);
    }

    @Override
    public void unregister(EventBus eventBus)
    {
        eventBus.unregister(this);
    }

    /**
     * This method sends the cleanup order through the two tile data managers objects.
     *
     * @param policy the cleanup policy that determines how small the cache size should be for the layer
     */
    @Override
    public void trimCacheWithPolicy(CleanupPolicy policy)
    {
        // Runs without stateLock and without a destroyed check.
        radarTileDataManager.trimCacheWithPolicy(policy);
        motionTileDataManager.trimCacheWithPolicy(policy);
    }

    /**
     * Updates the tiles in the buckets of both tile data managers, so that tiles that previously failed
     * can be downloaded again, and refreshes the loading state.
     */
    @Override
    public void updateFailedTiles()
    {
        stateLock.lock();
        try
        {
            if (destroyed)
            {
                return;
            }

            radarTileDataManager.updateTilesInBuckets();
            motionTileDataManager.updateTilesInBuckets();
            // The updater is invalidated first so that updateTime recomputes from the caches after
            // the bucket refresh.
            loadingTimeUpdater.invalidate();

            AdvectionTime updatedTimeToLoad = loadingTimeUpdater.updateTime();
            updateLoadingState(updatedTimeToLoad);
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Tells both tile data managers which times should survive in their caches:
     * the before and next times of the displayed and loading advection times.
     */
    private void updateSurvivorTimesInCache(@Nullable AdvectionTime currentAdvectionTime, @Nullable AdvectionTime loadingAdvectionTime)
    {
        // The list may hold duplicates, and only before and next times are added, never exact
        // times. If both times are null, it is empty and no time is protected.
        Collection<Long> survivors = new ArrayList<>();
        if (currentAdvectionTime != null)
        {
            survivors.addAll(Arrays.asList(currentAdvectionTime.getBeforeTime(), currentAdvectionTime.getNextTime()));
        }
        if (loadingAdvectionTime != null)
        {
            survivors.addAll(Arrays.asList(loadingAdvectionTime.getBeforeTime(), loadingAdvectionTime.getNextTime()));
        }
        radarTileDataManager.updateCacheSurvivorTimes(survivors);
        motionTileDataManager.updateCacheSurvivorTimes(survivors);
    }

    /**
     * Notified when the application starts animation
     *
     * @param event the animation started event
     */
    @Subscribe
    public void onAnimationStarted(AnimationStartedEvent event)
    {
        stateLock.lock();
        try
        {
            // Only the displayed-time updater stops refreshing during animation; the loading
            // updater still refreshes on data changes.
            currentTimeUpdater.setRefreshAfterDataChanges(false);
        }
        finally
        {
            stateLock.unlock();
        }
    }

    /**
     * Notified when the application stops animation
     *
     * @param event the animation stopped event
     */
    @Subscribe
    public void onAnimationStopped(AnimationStoppedEvent event)
    {
        stateLock.lock();
        try
        {
            // we removed refreshes on map tile data events while we were animating and now we're going to refresh
            currentTimeUpdater.setRefreshAfterDataChanges(true);
        }
        finally
        {
            stateLock.unlock();
        }
    }
}
