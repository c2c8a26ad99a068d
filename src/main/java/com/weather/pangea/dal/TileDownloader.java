package com.weather.pangea.dal;

import java.util.Collection;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Downloads the tiles of one tile position and time, one for each product, and reports every outcome as a
 * result: failures become {@link TileResult.Status#FAILED} results.
 *
 * @param <TileDataT> the type of the tile's data
 */
@ThreadSafe
interface TileDownloader<TileDataT> {

    /**
     * @return a result for each of the parameters
     */
    Collection<TileResult<TileDataT>> download(List<TileDownloadParameters> parameters);
}
