package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A loading bucket for animating feature layers. Besides the current request, it tracks the
 * tiles of a loading request, so that {@link #isLoaded()} tells whether that loading time is
 * fully loaded.
 */
@NotThreadSafe
class AnimatingFeatureLoadingBucket extends TiledFeatureLoadingBucket {
    /**
     * The loading times are kept so loadingTiles can be rebuilt when tile bounds change.
     */
    private final Collection<RequestTime> loadingTimes = new ArrayList<>();
    /**
     * As a HashSet, lookups depend on the equals and hashCode of TileTimeKey.
     */
    private final Collection<TileTimeKey> loadingTiles = new HashSet<>();

    AnimatingFeatureLoadingBucket(final FeatureValidator validator,
            final FeaturePool featurePool,
            final TileLruCacheManager<FeatureTimeBucket> cacheManager) {
        super(validator, featurePool, cacheManager);
    }

    /**
     * Sets the request times that this bucket will be loading. Their times and time ranges are
     * kept in the cache and cached tiles are retried.
     */
    void setLoadingRequest(final Collection<RequestTime> newLoadingTimes) {
        loadingTimes.clear();
        loadingTimes.addAll(newLoadingTimes);
        // loadingTiles is rebuilt from the new times here, and again on every tile-bounds change.
        setRequiredTiles(loadingTiles, loadingTimes);

        // Loading times are added to the survivor sets, not substituted for them, so
        // current-request times stay cached too.
        survivorTimes.addAll(getTimesFromRequestTimes(newLoadingTimes));
        survivorTimeRanges.addAll(getTimeRangesFromRequestTimes(newLoadingTimes));
        updateCacheTimesAndRanges(survivorTimes, survivorTimeRanges);
        retryCachedTiles();
    }

    @Override
    public boolean isLoaded() {
        return isAllTilesLoaded(loadingTiles);
    }

    @Override
    public boolean onComplete(final Iterable<Feature> featureList,
            final RequestTime requestTime,
            final Tile tile) {
        final TileTimeKey tileTime = new TileTimeKey(tile, requestTime);
        // The superclass always runs first; the result is also true for any tile belonging to the
        // loading request.
        return super.onComplete(featureList, requestTime, tile) || loadingTiles.contains(tileTime);
    }

    @Override
    public boolean onNoData(final RequestTime requestTime,
            final Tile tile) {
        // The superclass runs for its side effects and its result is ignored; only membership in
        // the loading request is reported.
        super.onNoData(requestTime, tile);
        final TileTimeKey tileTimeKey = new TileTimeKey(tile, requestTime);
        return loadingTiles.contains(tileTimeKey);
    }

    @Override
    public boolean onError(final RequestTime requestTime, final Tile tile) {
        super.onError(requestTime, tile);
        final TileTimeKey tileTimeKey = new TileTimeKey(tile, requestTime);
        return loadingTiles.contains(tileTimeKey);
    }

    @Override
    public void trimCache() {
        // Cache trimming is disabled for this bucket
    }

    @Override
    protected void onTileBoundsChanged() {
        super.onTileBoundsChanged();
        setRequiredTiles(loadingTiles, loadingTimes);
    }
}
