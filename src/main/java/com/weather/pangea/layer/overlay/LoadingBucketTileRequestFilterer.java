package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileRequestFilterer;

import javax.annotation.concurrent.ThreadSafe;

/**
 * TileRequestFilterer that only allows downloads of tiles the {@link FeatureLoadingBucket} still needs.
 *
 * @param <UserDataT> user custom data to be passed to user data at callback.
 */
@ThreadSafe
class LoadingBucketTileRequestFilterer<UserDataT> implements TileRequestFilterer<UserDataT> {
    private final FeatureLoadingBucket loadingBucket;

    LoadingBucketTileRequestFilterer(FeatureLoadingBucket loadingBucket) {
        this.loadingBucket = loadingBucket;
    }

    @Override
    public boolean isDownloadNeeded(TileDownloadParameters parameters, UserDataT userData) {
        // User data is ignored; only the request time and tile decide whether a download goes
        // ahead.
        return loadingBucket.isLoadNeeded(parameters.getTileRequestTime(), parameters.getTile());
    }
}
