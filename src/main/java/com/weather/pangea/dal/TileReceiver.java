package com.weather.pangea.dal;

import java.util.Collection;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Receiver that gets called once when all the downloads are completed.
 * @param <TileDataT> The type that contains data about a tile e.g. a bitmap
 * @param <UserDataT> The type that contains the user data
 */
@ThreadSafe
public interface TileReceiver<TileDataT, UserDataT> {
    /**
     * Called when all the tiles are complete downloading.
     * @param tileResults the multiple results for the downloaded tiles
     * @param request the request that generated this result
     * @param metaData the user data given with the request
     */
    void onCompletion(Collection<TileResult<TileDataT>> tileResults, TileRequest request, UserDataT metaData);
}
