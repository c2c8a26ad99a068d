/*
 * Hands out the map image id for each Icon, rendering its bitmap and adding it to the Mapbox map
 * on first load and removing it when the cache disposes the entry; getImage must run before any
 * load or disposal, since it sets the map both use.
 */
package com.weather.pangea.mapbox.renderer.overlay;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.weather.pangea.model.overlay.Icon;
import com.weather.pangea.util.internal.WeakLoadingCache;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Cache for the ids of icon images added to the mapbox map.
 */
@NotThreadSafe
class SymbolCache  {
    private final WeakLoadingCache<Icon, String> cache = new WeakLoadingCache<Icon, String>() {
        @Override
        protected String loadData(@Nonnull Icon element) {
            Bitmap drawable = element.render();
            String key = UUID.randomUUID() + "_image";
            mapboxMap.addImage(key, drawable);
            return key;
        }

        @Override
        protected void dispose(String image) {
            mapboxMap.removeImage(image);
        }
    };

    private MapboxMap mapboxMap;

    String getImage(Icon icon, MapboxMap map) {
        // Stored before getOrLoad because loadData reads this field when adding a new image.
        mapboxMap = map;
        return cache.getOrLoad(icon).second;
    }

    void destroy() {
        cache.destroy();
    }

    void reset() {
        cache.reset();
    }
}
