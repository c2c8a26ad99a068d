package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.util.IteratorIterable;
import com.weather.pangea.util.NavigableSetIterator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Given a cache and a tile an object of this class will attempt to return loaded data for another
 * timestamp or level of detail covering the same area.
 */
@ThreadSafe
public class TileFinder {
    private final TileLruCacheManager<DataTile> cacheManager;

    /**
     * @param cacheManager the cache to look up tiles in.
     */
    TileFinder(TileLruCacheManager<DataTile> cacheManager) {
        // The constructor is package-private, so instances are built within this package.
        this.cacheManager = Preconditions.checkNotNull(cacheManager, "cacheManager cannot be null");
    }

    /**
     * Returns the loaded tiles for the given time at the given level, otherwise at the highest lower level
     * where all of them are loaded.  Returns empty if none are loaded.
     * @param bounds of the area to get centers of tiles and display.
     * @param level of detail to desired.
     * @param time of the timestamp desired.
     * @return potentially empty map of tiles to DataTiles.
     */
    public Map<Tile, DataTile> findPlaceholders(LatLngBounds bounds, int level, long time) {
        // All lookups in one call use the same map from getCacheSnapshot.
        Map<TileTimeKey, DataTile> cacheEntries = this.cacheManager.getCacheSnapshot();

        TileGrid tilesFor = Tile.tilesInBounds(bounds, level);
        // Tile centers are kept so each tile can be matched to the tile covering it at coarser
        // levels.
        Map<Tile, LatLng> tileList = new HashMap<>(tilesFor.size());
        for (Tile tile : tilesFor) {
            tileList.put(tile, tile.getBounds().getCenter());
        }
        Map<Tile, DataTile> placeHolders = this.findAnyTilesForTime(tileList, time, level, cacheEntries);

        // Returned tiles are touched in the cache so the LRU is less likely to evict them while
        // they are used as placeholders.
        markTilesAsUsed(placeHolders.values());

        return placeHolders;
    }

    /**
     * Find a loaded tile for a time before the given time.
     * @param tile to get.
     * @param beforeTime time to get before.
     * @return {@link DataTile} or null if none found.
     */
    @CheckForNull
    public DataTile findPreviousTile(Tile tile, long beforeTime) {
        Map<TileTimeKey, DataTile> cacheEntries = this.cacheManager.getCacheSnapshot();
        // The bound is beforeTime - 1 so that only earlier times are searched.
        Iterator<Long> times = NavigableSetIterator.forLowerValues(this.getPossibleTimes(cacheEntries), beforeTime - 1);
        DataTile previousTileForTime = recursiveTileLookup(tile, cacheEntries, times);

        if (previousTileForTime != null) {
            markTilesAsUsed(Collections.singleton(previousTileForTime));
        }

        return previousTileForTime;
    }

    /**
     * Find a loaded tile for a time after the given time.
     * @param tile to get.
     * @param afterTime to get after.
     * @return {@link DataTile} or null if none found.
     */
    @CheckForNull
    public DataTile findNextTile(Tile tile, long afterTime) {
        Map<TileTimeKey, DataTile> cacheEntries = this.cacheManager.getCacheSnapshot();

        // The bound is afterTime + 1 so that only later times are searched.
        Iterator<Long> times = NavigableSetIterator.forHigherValues(this.getPossibleTimes(cacheEntries), afterTime + 1);
        DataTile nextTileForTime = recursiveTileLookup(tile, cacheEntries, times);

        if (nextTileForTime != null) {
            markTilesAsUsed(Collections.singleton(nextTileForTime));
        }

        return nextTileForTime;
    }

    private NavigableSet<Long> getPossibleTimes(Map<TileTimeKey, DataTile> cacheEntries) {
        // The TreeSet removes duplicate times shared by many tiles and keeps them ordered for the
        // navigable iterators.
        NavigableSet<Long> results = new TreeSet<>();
        for (TileTimeKey timeKey : cacheEntries.keySet()) {
            results.add(timeKey.getTime().getTime());
        }
        return results;
    }

    /**
     * If for the given LatLngs the amount of detail (level) desired doesn't give what we wanted try a lower level of detail,
     * down to level 0.
     */
    private Map<Tile, DataTile> findAnyTilesForTime(Map<Tile, LatLng> tileCenters, long time, int preferredLevelOfDetail, Map<TileTimeKey, DataTile> cacheEntries) {
        // The search tries the preferred level first, then each coarser level down to 0. The first
        // level where every tile is loaded wins. A negative level returns an empty map at once.
        for (int lod = preferredLevelOfDetail; lod >= 0; --lod) {
            final Map<Tile, DataTile> tileForTime = findTilesForTimeAndLevel(tileCenters, time, lod, cacheEntries);
            if (!tileForTime.isEmpty()) {
                return tileForTime;
            }
        }
        return Collections.emptyMap();
    }

    /**
     * Find the tiles for the given time and the given level of detail.
     */
    private Map<Tile, DataTile> findTilesForTimeAndLevel(Map<Tile, LatLng> tileCenters, long time, int level, Map<TileTimeKey, DataTile> cacheEntries) {
        Map<Tile, DataTile> tileData = new HashMap<>();
        for (Map.Entry<Tile, LatLng> tileLatLng : tileCenters.entrySet()) {
            // Several requested tiles can map to the same coarser tile, so one DataTile may appear
            // under several keys.
            Tile tile = Tile.fromLatLon(tileLatLng.getValue(), level);
            DataTile dataTile = cacheEntries.get(new TileTimeKey(tile, time));
            // The match is all or nothing. A single missing or unloaded tile discards the whole
            // level.
            if (dataTile == null || !dataTile.isLoaded()) {
                // if we don't have every one fallback to a less precise level of detail.
                return Collections.emptyMap();
            }
            tileData.put(tileLatLng.getKey(), dataTile);
        }
        return tileData;
    }

    private void markTilesAsUsed(Iterable<DataTile> results) {
        // looking each tile up in the cache marks it as recently used.
        for (DataTile dataTile : results) {
            // The key is rebuilt from the tile's coordinates and time only to touch the cache
            // entry. The returned value is not needed.
            this.cacheManager.get(new TileTimeKey(Tile.fromCoordinates(dataTile.getX(), dataTile.getY(), dataTile.getZoom()), dataTile.getCurrentTime()));
        }
    }

    /**
     * Go through each of the times provided and find one provides a tile.
     * Only returns tiles loaded.
     */
    @CheckForNull
    private DataTile recursiveTileLookup(Tile tile, Map<TileTimeKey, DataTile> cacheEntries, Iterator<Long> times) {
        // Returns the first loaded tile in the iterator's order, or null if none of the times has
        // one.
        for (Long time : new IteratorIterable<>(times)) {
            DataTile dataTile = cacheEntries.get(new TileTimeKey(tile, time));
            if (dataTile != null && dataTile.isLoaded()) {
                return dataTile;
            }
        }
        return null;
    }
}
