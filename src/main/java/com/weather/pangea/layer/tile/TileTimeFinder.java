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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * the logic for finding the best timers for set of tile caches that share a common geographic boundary.
 * it's responsibility is figuring out which time-slices are loaded in the caches across all the products.
 */
@ThreadSafe
public class TileTimeFinder {

    /**
     * Copied into an unmodifiable list, so later changes to the caller's collection have no effect
     * here.
     */
    private final List<TileLruCacheManager<DataTile>> cacheManagers;

    public TileTimeFinder(Collection<TileLruCacheManager<DataTile>> cacheManagers) {
        Preconditions.checkNotNull(cacheManagers, "cacheManagers cannot be null");
        this.cacheManagers = Collections.unmodifiableList(new ArrayList<>(cacheManagers));
    }

    /**
     * finds a loaded time partition that is <= time and is completely covered for the given bounds at
     * the given level of detail. partially loaded times don't count -- if the bounds all isn't loaded,
     * then a previous timers is returned. if none is loaded and complete in the all set of caches, null is returned.
     *
     * we are going to find loaded times either at or before or after the present time.
     */
    @CheckForNull
    public Long findLoadedTimeAtOrBefore(LatLngBounds bounds, int location, long time) {
        // Snapshots are taken once per query, so every candidate time is checked against the same
        // cache state.
        List<Map<TileTimeKey, DataTile>> cachesSnapshots = createSnapshots();
        // The parameter named location is passed on as the level of detail.
        return findCoveredTime(bounds, location, cachesSnapshots,
                NavigableSetIterator.forLowerValues(getTimesInAllSets(cachesSnapshots), time));
    }

    @CheckForNull
    public Long findLoadedTimeAtOrAfter(LatLngBounds bounds, int location, long time) {
        List<Map<TileTimeKey, DataTile>> cachesSnapshots = createSnapshots();
        return findCoveredTime(bounds, location, cachesSnapshots,
                NavigableSetIterator.forHigherValues(getTimesInAllSets(cachesSnapshots), time));
    }

    /**
     * given the candidate times, find the first one that is covered in each of the snapshots.
     */
    @CheckForNull
    private Long findCoveredTime(LatLngBounds bounds, int lod, Iterable<Map<TileTimeKey, DataTile>> cachesSnapshots,
                         Iterator<Long> candidateTimes) {
        // Centers are computed once at lod and mapped to each coarser zoom as needed.
        Collection<LatLng> neededPoints = getRequiredTileCenters(bounds, lod);
        // Candidates are tried in iterator order, and the first covered time wins.
        for (Long time : new IteratorIterable<>(candidateTimes)) {
            if (isCoveredAtAnyLod(neededPoints, lod, time, cachesSnapshots)) {
                return time;
            }
        }
        return null;
    }

    /**
     * return the centers of the tiles for the bounds and lod.
     */
    private Collection<LatLng> getRequiredTileCenters(LatLngBounds bounds, int lod) {
        TileGrid tiles = Tile.tilesInBounds(bounds, lod);
        Collection<LatLng> neededPoints = new ArrayList<>(tiles.size());
        for (Tile tile : tiles) {
            neededPoints.add(tile.getBounds().getCenter());
        }
        return neededPoints;
    }

    /**
     * the tiles with the given points are for lod. They need to be mapped to every cache's
     * levels of details, and this method checks that they are present for all of them.
     *
     * the mapping will make them lower levels of detail and cover the same places. Generally for an
     * animation, either all or none of them will be present for a given cache, since
     * they are loaded together.
     */
    private boolean isCoveredAtAnyLod(Iterable<LatLng> tilePoints, int lod, long time,
                                   Iterable<Map<TileTimeKey, DataTile>> manyCaches) {
        // Every cache must cover the points. With no caches this is true, but getTimesInAllSets
        // then yields no candidates.
        for (Map<TileTimeKey, DataTile> oneCache : manyCaches) {
            if (!isCoveredAtAnyLod(tilePoints, lod, time, oneCache)) {
                return false;
            }
        }
        return true;
    }

    /**
     * check that the set of tiles is present at the given lod (as specified by tiles) or at
     * lower levels of detail for the time in the cacheManager.
     */
    private boolean isCoveredAtAnyLod(Iterable<LatLng> tilePoints, int lod, long time, Map<TileTimeKey, DataTile> snapshot) {
        // This tries lod down to 0, and a coarser tile containing a center counts. Each cache may
        // be satisfied at a different level.
        for (int l = lod; l >= 0; l--) {
            if (isCovered(tilePoints, l, time, snapshot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * are all the tiles for the given set of points covered by loaded tiles in the snapshot at
     * the given level of detail?
     * the center of tile has a lat and lon, which means it can be concidered a point.
     */
    private boolean isCovered(Iterable<LatLng> tilePoints, int lod, long time, Map<TileTimeKey, DataTile> cacheSnapshot) {
        for (LatLng centerPoints : tilePoints) {
            // Several centers can map to the same coarser tile, which is then looked up more than
            // once.
            Tile tile = Tile.fromLatLon(centerPoints, lod);
            DataTile dt = cacheSnapshot.get(new TileTimeKey(tile, time));
            // A tile that is present but not loaded counts as missing.
            if (dt == null || !dt.isLoaded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * take a snapshot of all of the caches
     */
    private List<Map<TileTimeKey, DataTile>> createSnapshots() {
        List<Map<TileTimeKey, DataTile>> snapshots = new ArrayList<>(cacheManagers.size());
        for (TileLruCacheManager<DataTile> cacheManager : cacheManagers) {
            snapshots.add(cacheManager.getCacheSnapshot());
        }
        return snapshots;
    }

    /**
     * finds the times that are present in all of the snapshots
     */
    private NavigableSet<Long> getTimesInAllSets(Iterable<Map<TileTimeKey, DataTile>> snapshots) {
        Iterator<Map<TileTimeKey, DataTile>> it = snapshots.iterator();
        // With no caches both finders return null.
        if (!it.hasNext()) {
            return new TreeSet<>();
        }

        NavigableSet<Long> result = getPossibleTimes(it.next());
        while (it.hasNext()) {
            // Intersection: a time must appear in every cache. Whether it is loaded is checked
            // later by isCovered.
            result.retainAll(getPossibleTimes(it.next()));
        }
        return result;
    }

    /**
     * finds the captured times for a given snapshot
     */
    private NavigableSet<Long> getPossibleTimes(Map<TileTimeKey, DataTile> snapshot) {
        NavigableSet<Long> result = new TreeSet<>();
        for (TileTimeKey key : snapshot.keySet()) {
            // Every key's time is collected, including times of tiles that are not loaded.
            result.add(key.getTime().getTime());
        }
        return result;
    }
}
