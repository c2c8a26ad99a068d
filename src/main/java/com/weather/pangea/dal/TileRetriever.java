package com.weather.pangea.dal;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Gets tiles, e.g. from a server.
 *
 * @param <TileDataT> the type of the tile's data
 */
@ThreadSafe
public interface TileRetriever<TileDataT> {

    /**
     * Gets the tiles of one tile position and time, one for each product.
     *
     * @return a result for each of the parameters
     * @throws IOException if the tiles could not be fetched at all
     * @throws ValidationException if what was fetched is not valid tile data
     */
    Collection<TileResult<TileDataT>> fetch(List<TileDownloadParameters> parameters)
            throws IOException, ValidationException;

    /**
     * Asks for tiles that may be wanted later, without delivering them, so that they come quickly when they are.
     */
    void prefetch(List<TileDownloadParameters> parameters);
}
