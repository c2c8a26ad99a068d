/*
 * Keeps at most one TileStateManager per time slot in a map keyed by time.
 * getOrCrateWithUpdatedBounds looks up the manager for a time and creates, stores and sizes a new
 * one only when none exists and both product info and screen bounds are given.
 * getNotInDisplayTimeManagers collects the managers whose time is not in a given set, and
 * getAllTileManagers exposes every stored manager. No locking is done, so calls must come from one
 * thread.
 */
package com.weather.pangea.layer.tile;

import android.annotation.SuppressLint;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * stores Tile Manager for multiple time slots
 * supports methods of creating managers for the time slot, and updating their screen bounds and drop
 * unneeded managers
 */
@NotThreadSafe
class TileStateManagersStorage {
    @SuppressLint("UseSparseArrays")
    private final Map<Long, TileStateManager> storage = new HashMap<>();

    @CheckForNull
    TileStateManager getManager(long time) {
        // Returns null when no manager is stored for this time.
        return storage.get(time);
    }

    private TileStateManager createManager(TileRenderer renderer, TileDownloadCalculator calculator, TileLruCacheManager<DataTile> tileCache,
                                           ProductInfo productInfo, ScreenBounds screenBounds, long currentTime, boolean loadedIncludesPlaceholders) {
        TileStateManager manager = TileStateManager.create(renderer, calculator, tileCache, productInfo, screenBounds, currentTime, loadedIncludesPlaceholders);
        // Storing under an existing time replaces the earlier manager.
        storage.put(currentTime, manager);
        return manager;
    }

    Collection<TileStateManager> getNotInDisplayTimeManagers(Collection<Long> displayTimes){
        // Builds a fresh list of live managers. For example, with times 100 and 200 stored and
        // displayTimes [200], only the manager for 100 is returned.
        Collection<TileStateManager> managers = new ArrayList<>();
        for(Map.Entry<Long, TileStateManager> entry: storage.entrySet()){
            if(!displayTimes.contains(entry.getKey())){
                managers.add(entry.getValue());
            }
        }
        return managers;
    }

    Collection<TileStateManager> getAllTileManagers(){
        // This is a read-only view of the map, so managers added later show up in it.
        return Collections.unmodifiableCollection(storage.values());
    }

    @CheckForNull
    TileStateManager getOrCrateWithUpdatedBounds(TileRenderer renderer, TileDownloadCalculator calculator, TileLruCacheManager<DataTile> tileCache,
                                                        @Nullable ProductInfo productInfo, @Nullable ScreenBounds screenBounds, long currentTime, boolean loadedIncludesPlaceholders, boolean placeholdersWanted){
        TileStateManager tileStateManager = getManager(currentTime);
        // An existing manager is returned as is, without updateScreenBounds. When none exists and
        // productInfo or screenBounds is null, the result is null.
        if(tileStateManager==null && productInfo!=null &&screenBounds!=null){
            // The new manager counts placeholders as loaded only when both flags are true.
            tileStateManager = createManager(renderer, calculator, tileCache, productInfo, screenBounds, currentTime, loadedIncludesPlaceholders && placeholdersWanted);
            // The constructor does not compute the target level of detail or the loading bucket,
            // so bounds are applied right after creation.
            tileStateManager.updateScreenBounds(screenBounds, placeholdersWanted);
        }
        return tileStateManager;
    }

}
