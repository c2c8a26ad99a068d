package com.weather.pangea.render.raster;

import com.weather.pangea.annotations.Beta;
import com.weather.pangea.dal.RequestTime;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A listener interface for raster renderers.
 *
 * See: {@link NativeRasterRenderer}.
 */
@Beta
@ThreadSafe
public interface NativeRasterRendererListener {

    /**
     * Called when a tile request has failed.
     */
    void onTileError();

    /**
     * Called when a {@link RequestTime} for this tile render has changed load
     * state, either tile {@link RequestTime} has become loaded or loading.
     *
     * @param requestTime the request time that the tile is in.
     */
    void onLoadStateChange(RequestTime requestTime);
}
