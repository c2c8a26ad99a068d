package com.weather.pangea.dal;

import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Turns the bytes a server sent for tiles into tile data.
 *
 * @param <TileDataT> the type of the tile's data
 */
@ThreadSafe
public interface TileParser<TileDataT> {

    /**
     * @param data the bytes downloaded
     * @param downloads the tiles the bytes were downloaded for
     * @return the data of each tile, in the order of {@code downloads}
     * @throws ValidationException if the bytes are not valid tile data
     */
    List<TileDataT> parse(byte[] data, List<TileDownloadParameters> downloads) throws ValidationException;
}
