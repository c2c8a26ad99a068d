package com.weather.pangea.layer.tile.cache;

import com.weather.pangea.dal.TileTimeKey;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A listener for when a tile is evicted from a {@link com.weather.pangea.layer.tile.cache.TileLruCacheManager}.
 */
@ThreadSafe
public interface OnCacheEntryRemovedListener<ValueT> {

   /**
    * Called upon tile eviction from cache.
    *
    * @param evicted If the tile was evicted specifically.
    * @param key The tile key
    * @param oldValue The oldValue - the value set to be removed
    * @param newValue The newValue value associated with the key.
    */
   void entryRemoved(boolean evicted, TileTimeKey key, ValueT oldValue, @Nullable ValueT newValue);
}
