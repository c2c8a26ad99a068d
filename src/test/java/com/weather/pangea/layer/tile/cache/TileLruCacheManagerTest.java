package com.weather.pangea.layer.tile.cache;

import static org.junit.Assert.assertEquals;

import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.layer.CleanupPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The rules that evict tiles from a tile layer's cache.
 */
@RunWith(RobolectricTestRunner.class)
public class TileLruCacheManagerTest {
    private final TileEvictingLruCache<String> cache = new TileEvictingLruCache<>(3);
    private final TileLruCacheManager<String> manager = new TileLruCacheManager<>(cache);

    @Test
    public void theLeastRecentlyUsedTileIsEvictedAndItsListenerTold() {
        List<TileTimeKey> evicted = new ArrayList<>();
        manager.addCacheListener((wasEvicted, key, oldValue, newValue) -> {
            if (wasEvicted) {
                evicted.add(key);
            }
        });
        put(0, 0, 1, 10L);
        put(1, 0, 1, 10L);
        put(0, 1, 1, 10L);
        manager.get(key(0, 0, 1, 10L));

        put(1, 1, 1, 10L);

        assertEquals(Arrays.asList(key(1, 0, 1, 10L)), evicted);
    }

    @Test
    public void offscreenTilesAndTilesOfOtherTimesAreTrimmed() {
        put(0, 0, 1, 10L);
        put(1, 1, 1, 10L);
        put(1, 1, 1, 20L);
        manager.setBounds(Tile.fromCoordinates(1, 1, 1).getBounds().scale(0.5));
        manager.setSurvivorTimes(Arrays.asList(10L));

        manager.trimCacheWithPolicy(CleanupPolicy.REMOVE_OFFSCREEN);
        manager.trimCacheWithPolicy(CleanupPolicy.REMOVE_NON_VISIBLE_TIMES);

        assertEquals(new HashSet<>(Arrays.asList(key(1, 1, 1, 10L))), manager.getCacheSnapshot().keySet());
    }

    private void put(int x, int y, int zoom, long time) {
        manager.put(key(x, y, zoom, time), x + "," + y + "@" + time);
    }

    private static TileTimeKey key(int x, int y, int zoom, long time) {
        return new TileTimeKey(Tile.fromCoordinates(x, y, zoom), time);
    }
}
