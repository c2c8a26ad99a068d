package com.weather.pangea.layer.tile.cache;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * The manager for cache operations (add, remove, replace) for {@code TileUpdateLayer}.
 * <p>
 * This includes removal operations based on {@link CleanupPolicy} and listeners for cache eviction.
 */
@ThreadSafe
public class TileLruCacheManager<ValueT> {
   /**
    * Means no level has been set yet. REMOVE_NON_CURRENT_LOD then clears the whole cache instead
    * of keeping one level.
    */
   private static final int INVALID_LOD = -1;

   private final TileEvictingLruCache<ValueT> cache;
   /**
    * Volatile because the setters and the trims may run on different threads. The trims read the
    * value into a local so one pass uses one value.
    */
   private volatile LatLngBounds bounds;
   private volatile int lod = INVALID_LOD;
   private volatile Collection<TimeRange> survivorTimeRanges = Collections.emptyList();
   /**
    * Empty until set. While both survivor lists are empty, REMOVE_NON_VISIBLE_TIMES evicts
    * everything.
    */
   private volatile Collection<Long> survivorTimes = Collections.emptyList();

   /**
    * Create a new TileLruCacheManager with given cache
    */
   public TileLruCacheManager(TileEvictingLruCache<ValueT> cache) {
      this.cache = Preconditions.checkNotNull(cache, "cacheManager cannot be null");
   }

   public void addCacheListener(OnCacheEntryRemovedListener<ValueT> listener) {
      Preconditions.checkNotNull(listener, "listener cannot be null");
      cache.addListener(listener);
   }

   public void removeCacheListener(OnCacheEntryRemovedListener<ValueT> listener) {
      Preconditions.checkNotNull(listener, "listener cannot be null");
      cache.removeListener(listener);
   }

   public void setBounds(LatLngBounds bounds) {
      this.bounds = bounds;
   }

   public void setLod(int lod) {
      this.lod = lod;
   }

   public Map<TileTimeKey, ValueT> getCacheSnapshot() {
      // Copied into a HashMap, which drops the least to most recently used order that snapshot()
      // gives.
      return new HashMap<>(cache.snapshot());
   }

   public @CheckForNull ValueT get(TileTimeKey k) {
      return cache.get(k);
   }

   public void put(TileTimeKey k, ValueT v) {
      cache.put(k, v);
   }
   
   /** 
    * Remove the given key from the cache.
    */
   public void remove(TileTimeKey k) {
      cache.remove(k);
   }

   /** 
    * Trim all the cached tiles that aren't represented in the current desired request times.
    *
    * @param requestTimes the collection of request times that should remain in the cache
    */
   public void trimTilesNotInRequestTimes(Collection<RequestTime> requestTimes) {
      cache.trimTilesNotInRequestTimes(requestTimes);
   }

   /** 
    * Trim all times that are not in a collection of times.
    *
    * @param times the survivors of the trim
    * @return a collection of the trimmed times
    */
   public Collection<Long> trimTilesNotInTime(Collection<Long> times) {
      // No survivor ranges are passed, so every tile keyed by a time range is also removed. Only
      // the plain times appear in the result.
      return cache.removeTilesNotInTimesOrTimeRanges(times, Collections.emptyList());
   }

   /**
    * Trim the cache in response to a {@link CleanupPolicy}.
    *
    * @param cleanupPolicy The configured cleanup policy
    */
   public void trimCacheWithPolicy(CleanupPolicy cleanupPolicy) {
      switch (cleanupPolicy) {
         case REMOVE_OFFSCREEN:
            removeOffscreen();
            break;
         case REMOVE_NON_VISIBLE_TIMES:
            removeNotVisibleTimes();
            break;
         case REMOVE_ALL:
            cache.evictAll();
            break;
         case REMOVE_NON_CURRENT_LOD:
            removeNotInLod();
            break;
         // Any other policy leaves the cache untouched.
         default:
            break;
      }
   }

   /**
    * Set a collection of time ranges which should survive the next tile cache trim operation.
    * <p>
    * This should normally be called after calling {@code setSurvivorTimes}
    *
    * @param survivorTimeRanges The collection of time ranges considered to survive eviction
    */
   public void setSurvivorTimeRanges(Collection<TimeRange> survivorTimeRanges) {
      // Copied so later changes to the caller's collection do not affect a trim. The volatile
      // write publishes the finished list.
      this.survivorTimeRanges = Collections.unmodifiableList(new ArrayList<>(survivorTimeRanges));
   }

   /**
    * Set a collection of times which should survive the next tile cache trim operation.
    * <p>
    * This should normally be called before calling {@code setSurvivorTimeRanges}
    *
    * @param survivorTimes The collection of times considered to survive eviction
    */
   public void setSurvivorTimes(Collection<Long> survivorTimes) {
      this.survivorTimes = Collections.unmodifiableList(new ArrayList<>(survivorTimes));
   }

   /**
    * Clear all products that are off screen from the cache.
    */
   private void removeOffscreen() {
      // copy the bounds to a local variable to avoid cache-consistency problems
      final LatLngBounds currentBounds = bounds;
      // Bounds stay null until setBounds is called, and until then this policy removes nothing.
      if (currentBounds != null) {
         cache.removeNotInBounds(currentBounds);
      }
   }

   /**
    * Remove all the tiles that are not at the desired level of detail.
    */
   private void removeNotInLod() {
      if (INVALID_LOD == lod) {
         cache.evictAll();
      }
      else {
         cache.removeNotInLod(lod);
      }
   }

   /**
    * Remove all the tiles that are not in the current set of visible times.
    */
   private void removeNotVisibleTimes() {
      // Both lists are read once for this pass. They are set by separate calls, so a trim run
      // between those calls sees the new times with the previous ranges.
      Collection<Long> currentSurvivorTimes = survivorTimes;
      Collection<TimeRange> currentSurvivorTimeRanges = survivorTimeRanges;
      if (currentSurvivorTimes.isEmpty() && currentSurvivorTimeRanges.isEmpty()) {
         cache.evictAll();
      }
      else {
         cache.removeTilesNotInTimesOrTimeRanges(currentSurvivorTimes, currentSurvivorTimeRanges);
      }
   }
}
