package com.weather.pangea.dal;

import com.weather.pangea.graphics.NativeBuffer;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * An interface that can combine data retrieved from a tile
 */
@ThreadSafe
public interface DataCombiner {

    /**
     * Method to combine tile results. Should only be called for products that are
     * "in combination", and on the same {@link com.weather.pangea.model.tile.TileIdentifier}.
     *
     * @param tileResults An immutable Map of the product type to the tile result
     *                    that is downloaded
     * @return null if new data cannot be combined, native buffer otherwise
     */
    @CheckForNull
    NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> tileResults);

}
