package com.weather.pangea;

import android.content.Context;
import android.content.res.AssetManager;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;

import javax.annotation.concurrent.Immutable;

import org.greenrobot.eventbus.EventBus;

/**
 * The environment the SDK's layers, renderers and data providers work in: the application context, the event bus
 * that the map, the animator and the layers talk over, the map's projection and the sizes the caller may tune.
 */
@Immutable
public final class PangeaConfig {
    /** The default number of tiles a tile layer keeps in its cache. */
    public static final int DEFAULT_TILE_CACHE_SIZE = 256;
    /** The default padding, in pixels, around a touch within which a feature counts as touched. */
    public static final int DEFAULT_TOUCH_PADDING = 10;

    private final Context applicationContext;
    private final PangeaCoordProvider coordProvider = new PangeaCoordProvider();
    private final EventBus eventBus;
    private final int tileCacheSize;
    private final int touchPadding;

    public PangeaConfig(Context context, EventBus eventBus) {
        this(context, eventBus, DEFAULT_TILE_CACHE_SIZE, DEFAULT_TOUCH_PADDING);
    }

    public PangeaConfig(Context context, EventBus eventBus, int tileCacheSize, int touchPadding) {
        Preconditions.checkNotNull(context, "context cannot be null");
        this.applicationContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
        Preconditions.checkArgument(tileCacheSize > 0, "tileCacheSize must be positive");
        Preconditions.checkArgument(touchPadding >= 0, "touchPadding cannot be negative");
        this.tileCacheSize = tileCacheSize;
        this.touchPadding = touchPadding;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public AssetManager getAssetManager() {
        return applicationContext.getAssets();
    }

    /**
     * @return the map's projection
     */
    public PangeaCoordProvider getCoordProvider() {
        return coordProvider;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public int getTileCacheSize() {
        return tileCacheSize;
    }

    public int getTouchPadding() {
        return touchPadding;
    }
}
