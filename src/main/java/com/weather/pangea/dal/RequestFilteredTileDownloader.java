/*
 * Wraps another tile downloader and passes it, with FILTERED status, to the base class, which
 * decides through shouldFilter. Each decision is made by asking a TileRequestFilterer, using user
 * data fixed at construction.
 */
package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.ThreadSafe;

/**
 * An implementation of AbstractFilteredTileDownloader that will tack on some extra user data to
 * do filtering based on
 */
@ThreadSafe
class RequestFilteredTileDownloader<TileDataT> extends AbstractFilteredTileDownloader<TileDataT> {


    /**
     * Held with its type argument widened to Object, so the class needs no user-data type
     * parameter; the constructor ties it to userData's type.
     */
    private final TileRequestFilterer<Object> filterer;
    private final Object userData;

    <UserDataT> RequestFilteredTileDownloader(TileRequestFilterer<UserDataT> userDataT,
                                          UserDataT userData,
                                          TileDownloader<TileDataT> delegate) {
        super(delegate, TileResult.Status.FILTERED);
        //casting due to java
        this.filterer = (TileRequestFilterer<Object>) Preconditions.checkNotNull(userDataT, "filterer cannot be null");
        this.userData = Preconditions.checkNotNull(userData, "userData cannot be null");

    }

    @Override
    protected boolean shouldFilter(final TileDownloadParameters tile, final Object data) {
        // Ignores the data argument; the answer depends only on the tile and the stored user data.
        return filterer.isDownloadNeeded(tile, userData);
    }

}
