package com.weather.pangea.layer.tile.cache;

import android.util.LruCache;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.model.tile.TimeRange;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A {@link LruCache} for storing tile instances.
 * This implementation allows listening for evictions from cache, using {@link #addListener(OnCacheEntryRemovedListener)}
 *
 */
@ThreadSafe
public class TileEvictingLruCache<ValueT> extends LruCache<TileTimeKey, ValueT> {
   /**
    * Copy-on-write so listeners can be added or removed while entryRemoved is iterating on another
    * thread. Each loop sees the list as it was when the loop started.
    */
   private final Collection<OnCacheEntryRemovedListener<ValueT>> listeners = new CopyOnWriteArrayList<>();

   public TileEvictingLruCache(int maxCacheByteSize) {
      super(maxCacheByteSize);
   }

   void addListener(OnCacheEntryRemovedListener<ValueT> listener) {
      listeners.add(listener);
   }

   void removeListener(OnCacheEntryRemovedListener<ValueT> listener) {
      listeners.remove(listener);
   }

   /**
    * LruCache calls this after a size eviction (evicted true), a remove (evicted false), and a put
    * that replaces a value (evicted false, newValue set). LruCache makes this call without holding
    * its lock.
    */
   @Override protected void entryRemoved(boolean evicted, TileTimeKey key, ValueT oldValue, ValueT newValue) {
      super.entryRemoved(evicted, key, oldValue, newValue);
      for (OnCacheEntryRemovedListener<ValueT> listener : listeners) {
         listener.entryRemoved(evicted, key, oldValue, newValue);
      }
   }

   /**
    * Remove any tiles from cache that are not in the bounds provided.
    */
   void removeNotInBounds(LatLngBounds currentBounds) {
      // Iterate over the snapshot copy, because removing from the live map while iterating it
      // would fail.
      final Set<TileTimeKey> keys = snapshot().keySet();
      for (TileTimeKey tileTimeKey : keys) {
         if (!currentBounds.intersects(tileTimeKey.getTile().getBounds())) {
            remove(tileTimeKey);
         }
      }
   }

   /**
    * Remove any tiles from cache that are not in the times or time ranges provided.
    *
    * @param survivorTimes all the valid times that should survive eviction. This list of times is for products
    * 	that do not have time ranges
    * @param survivorTimeRanges all the valid time ranges that should survive eviction. This list is for products
    * 	that have time ranges
    * @return a collection of all the times that have been evicted because they were not in the survivor times
    */
   Collection<Long> removeTilesNotInTimesOrTimeRanges(Collection<Long> survivorTimes,
	Collection<TimeRange> survivorTimeRanges) {
	Map<TileTimeKey, ValueT> snapshotMap = snapshot();
	// Plain times only, and a set, so a time shared by many tiles is reported once. Tiles keyed by
	// a time range are removed but never reported.
	Collection<Long> trimmedTimes = new HashSet<>();
	for (TileTimeKey key : snapshotMap.keySet()) {
	   RequestTime requestTime = key.getTime();
	   TimeRange cacheTimeRange = requestTime.getTimeRange();
	   // A tile with a time range is checked only against the survivor ranges, so a plain survivor
	   // time never keeps it. With an empty range list, every range tile goes.
	   if (null != cacheTimeRange) {
		if (!survivorTimeRanges.contains(cacheTimeRange)) {
		   remove(key);
		}
	   }
	   else {
		Long cacheTime = requestTime.getTime();
		if (!survivorTimes.contains(cacheTime)) {
		   trimmedTimes.add(cacheTime);
		   remove(key);
		}
	   }
	}
	return trimmedTimes;
   }

   /**
    * Remove all tiles from the cache that are not at the given {@code desiredLod} level
    *
    * @param desiredLod the desired level of detail for this product
    */
   void removeNotInLod(int desiredLod) {
      for (TileTimeKey key : snapshot().keySet()) {
         if (desiredLod != key.getTile().getZoom()) {
            remove(key);
         }
      }
   }

   /**
    * Trim all the cached tiles that aren't represented in the current desired request times.
    *
    * @param requestTimes the collection of request times that should remain in the cache
    */
   void trimTilesNotInRequestTimes(Collection<RequestTime> requestTimes) {
      for (TileTimeKey key : snapshot().keySet()) {
         RequestTime requestTime = key.getTime();
	   if (!requestTimes.contains(requestTime)) {
		remove(key);
         }
      }
   }
}
