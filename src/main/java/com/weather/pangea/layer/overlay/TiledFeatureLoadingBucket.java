/*
 * Tracks feature loading per tile and request time, with one FeatureTimeBucket per TileTimeKey
 * held in a cache manager. Two inputs define the working set: setCurrentRequest supplies the
 * request times and setScreenBounds supplies the tile grid in view. activeTiles is the cross
 * product of the two and is rebuilt whenever either changes. Load callbacks store results in the
 * cache, creating buckets on demand, and report whether the key belongs to the working set. The
 * times and ranges of the requests are passed to the cache manager as survivors for trimming, and
 * current features come from cached buckets whose tile is in view.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.TimeRange;
import com.weather.pangea.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A {@link FeatureLoadingBucket} which cares about tiles
 */
@NotThreadSafe
class TiledFeatureLoadingBucket implements FeatureLoadingBucket {
	private long currentTime;

	// The tiles currently in bounds, or null when the LOD is -1.
	@Nullable private TileGrid tilesInBound;
	/**
	 * Request times from the last setCurrentRequest; they are used to rebuild activeTiles when the
	 * bounds change and to trim the cache.
	 */
	private final Collection<RequestTime> activeTimes = new ArrayList<>();
	//This represents the set of all tiles which should be active.
	private final Collection<TileTimeKey> activeTiles = new HashSet<>();
	//This collection represents the set of the times which should be maintained in the cache during trims.
	protected final Collection<Long> survivorTimes = new ArrayList<>();
	//This collection represents the set of the timeRanges which should be maintained in the cache during trims.
	protected final Collection<TimeRange> survivorTimeRanges = new ArrayList<>();

	private final FeatureValidator featureValidator;
	private final FeaturePool featurePool;
	private final TileLruCacheManager<FeatureTimeBucket> cacheManager;


	TiledFeatureLoadingBucket(FeatureValidator featureValidator,
	                          FeaturePool featurePool,
	                          TileLruCacheManager<FeatureTimeBucket> cacheManager) {
		this.featureValidator = Preconditions.checkNotNull(featureValidator, "featureValidator cannot be null");
		this.featurePool = Preconditions.checkNotNull(featurePool, "featurePool cannot be null");
		this.cacheManager = Preconditions.checkNotNull(cacheManager, "cacheManager cannot be null");
	}

	@Override
	public void setCurrentRequest(long currentTime, Collection<RequestTime> requestTimes) {
		this.currentTime = currentTime;
		survivorTimes.clear();
		survivorTimeRanges.clear();
		activeTimes.clear();
		activeTimes.addAll(requestTimes);
		// Built from the tile grid as it stands now; before any setScreenBounds call the grid is
		// null, so the set comes out empty.
		setRequiredTiles(activeTiles, activeTimes);
		// Survivors are recomputed from scratch on each call: a request with a time range adds its
		// range, and any other request adds its single time.
		survivorTimes.addAll(getTimesFromRequestTimes(requestTimes));
		survivorTimeRanges.addAll(getTimeRangesFromRequestTimes(requestTimes));
		updateCacheTimesAndRanges(survivorTimes, survivorTimeRanges);
		// Retries every cached bucket, not only the active ones.
		retryCachedTiles();
	}

	@Override
	public long getCurrentTime() {
		return currentTime;
	}

	@Override
	public void trimCache() {
		// Keeps only the cached entries that the cache manager finds for the current request
		// times.
		cacheManager.trimTilesNotInRequestTimes(activeTimes);
	}

	@Override
	public void trimCacheWithPolicy(CleanupPolicy cleanupPolicy) {
		cacheManager.trimCacheWithPolicy(cleanupPolicy);
	}

	@Override
	public void updateCacheTimesAndRanges(Collection<Long> survivorTimes, Collection<TimeRange> survivorTimeRanges) {
		cacheManager.setSurvivorTimes(survivorTimes);
		cacheManager.setSurvivorTimeRanges(survivorTimeRanges);
	}

	@Override
	public void retryCachedTiles() {
		// Retry tiles which were not found before.
		for (FeatureTimeBucket timeBucket : cacheManager.getCacheSnapshot().values()) {
			timeBucket.retry();
		}
	}

	@Override
	public boolean isLoadNeeded(RequestTime requestTime, Tile tileReq) {
		// The lookup creates and caches an empty bucket when none exists, so even this check can
		// add a cache entry.
		return !getFeatureTimeBucket(new TileTimeKey(tileReq, requestTime)).isLoadComplete();
	}

	@Override
	public boolean onComplete(Iterable<Feature> features, RequestTime requestTime, Tile tileReq) {
		TileTimeKey key = new TileTimeKey(tileReq, requestTime);
		getFeatureTimeBucket(key).onComplete(features);
		// The result is stored even for a key outside the working set, such as a tile that has
		// scrolled out of view; the return value says whether the key is still active.
		return activeTiles.contains(key);
	}

	@Override
	public boolean onNoData(RequestTime requestTime, Tile tileReq) {
		TileTimeKey key = new TileTimeKey(tileReq, requestTime);
		getFeatureTimeBucket(key).onNoData();
		return activeTiles.contains(key);
	}

	@Override
	public boolean onError(RequestTime requestTime, Tile tileReq) {
		TileTimeKey key = new TileTimeKey(tileReq, requestTime);
		getFeatureTimeBucket(key).onError();
		return activeTiles.contains(key);
	}

	@Override
	public Collection<Feature> getCurrentFeatures() {
		// A null grid means the last lod was -1, so nothing is shown.
		if (tilesInBound == null) return Collections.emptyList();
		Collection<Feature> features = new HashSet<>();
		for (Map.Entry<TileTimeKey, FeatureTimeBucket> entry : cacheManager.getCacheSnapshot().entrySet()) {
			TileTimeKey key = entry.getKey();
			// Only tile membership is tested here; a cached bucket for any request time adds
			// features if the validator accepts them at currentTime.
			if (tilesInBound.contains(key.getTile())) {
				for (Feature feature : entry.getValue().getFeatures()) {
					if (featureValidator.isValid(feature, currentTime)) features.add(feature);
				}
			}
		}
		return features;
	}

	@Override
	public Collection<Feature> getAllFeatures() {
		return featurePool.getFeatures();
	}

	/**
	 * Are all currently required tiles present.
	 */
	@Override
	public boolean isLoaded() {
		// With no tiles in view or no request times, activeTiles is empty and this returns true;
		// checking a key also creates its bucket when missing.
		return isAllTilesLoaded(activeTiles);
	}

	protected boolean isAllTilesLoaded(Iterable<TileTimeKey> requiredTiles) {
		for (TileTimeKey key : requiredTiles) {
			FeatureTimeBucket cache = getFeatureTimeBucket(key);
			if (!cache.isLoadComplete()) return false;
		}
		return true;
	}

	/**
	 * @return true if the tiles in bounds have changed.
	 */
	@Override
	public boolean setScreenBounds(ScreenBounds bounds, int lod) {
		cacheManager.setBounds(bounds.getBounds());
		cacheManager.setLod(lod);
		TileGrid tilesInBounds;
		// Only exactly -1 clears the grid; any other value goes to Tile.tilesInBounds.
		if (lod == -1) {
			tilesInBounds = null;
		} else {
			tilesInBounds = Tile.tilesInBounds(bounds.getBounds(), lod);
		}
		// Null-aware equality, so -1 followed by -1 reports no change, while any different grid
		// rebuilds the required tiles.
		boolean visibleTilesChanged = !ObjectUtils.equalsWithNull(tilesInBounds, this.tilesInBound);
		this.tilesInBound = tilesInBounds;
		if (visibleTilesChanged) {
			onTileBoundsChanged();
		}
		// Retries run on every bounds update, whether or not the tiles changed.
		retryCachedTiles();
		return visibleTilesChanged;
	}

	protected void onTileBoundsChanged() {
		//update the set of tiles which are required.
		setRequiredTiles(activeTiles, activeTimes);
	}

	private FeatureTimeBucket getFeatureTimeBucket(TileTimeKey key) {
		// Lookup and insert happen under one lock on the cache manager, so two callers that both
		// go through here cannot create separate buckets for the same key.
		synchronized (cacheManager) {
			FeatureTimeBucket FeatureTimeBucket = cacheManager.get(key);
			if (FeatureTimeBucket == null) {
				FeatureTimeBucket = new FeatureTimeBucket(featurePool);
				cacheManager.put(key, FeatureTimeBucket);
			}
			return FeatureTimeBucket;
		}
	}


	/**
	 * Builds the cross product: 4 tiles in view and 2 request times give 8 keys, and a null grid
	 * leaves the collection empty.
	 */
	protected void setRequiredTiles(Collection<TileTimeKey> collectionToSet, Iterable<RequestTime> requestTimes) {
		collectionToSet.clear();
		if (tilesInBound != null) {
			for (Tile tile : tilesInBound) {
				for (RequestTime requestTime : requestTimes) {
					collectionToSet.add(new TileTimeKey(tile, requestTime));
				}
			}
		}
	}

	/**
	 * For any request time with no time range, get the time from the request.
	 */
	protected Collection<Long> getTimesFromRequestTimes(Iterable<RequestTime> requestTimes) {
		Collection<Long> requestTimeTimes = new ArrayList<>();
		for (RequestTime requestTime : requestTimes) {
			if (requestTime.getTimeRange() == null) {
				requestTimeTimes.add(requestTime.getTime());
			}
		}
		return requestTimeTimes;
	}

	/**
	 * For any request time with a time range, get the time range from the request.
	 */
	protected Collection<TimeRange> getTimeRangesFromRequestTimes(Iterable<RequestTime> requestTimes) {
		Collection<TimeRange> requestTimeTimeRanges = new ArrayList<>();
		for (RequestTime requestTime : requestTimes) {
			TimeRange timeRange = requestTime.getTimeRange();
			if (timeRange != null) {
				requestTimeTimeRanges.add(timeRange);
			}
		}
		return requestTimeTimeRanges;
	}
}
