/*
 * Tracks the loading state of a layer's features per request time, with one FeatureTimeBucket per
 * RequestTime and no split by tile: the tile argument of every callback is ignored.
 * setCurrentRequest replaces the set of buckets for the new times, reusing any bucket whose time
 * is still requested. The load callbacks route results into the matching bucket and report whether
 * that time is still current. Visibility depends only on the level of detail given to
 * setScreenBounds; while it is negative, no features are returned, no load is needed and the
 * bucket counts as loaded. The features shown are the union of all current buckets, filtered by
 * the validator against the current time.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.TimeRange;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A {@link FeatureLoadingBucket} which does not care about tiles.
 */
@NotThreadSafe
class NonTiledFeatureLoadingBucket implements FeatureLoadingBucket {
	private long currentTime;
	/**
	 * Stays false until setScreenBounds sees a level of detail of zero or more, so a new bucket
	 * reports nothing visible and asks for no loads.
	 */
	private boolean featuresVisible;

	// Map of request to Feature Buckets.
	private final Map<RequestTime, FeatureTimeBucket> currentRequests = new HashMap<>();
	private final FeatureValidator featureValidator;
	private final FeaturePool featurePool;

	NonTiledFeatureLoadingBucket(FeatureValidator featureValidator, FeaturePool featurePool) {
		this.featureValidator = Preconditions.checkNotNull(featureValidator, "featureValidator cannot be null");
		this.featurePool = Preconditions.checkNotNull(featurePool, "featurePool cannot be null");
	}

	@Override
	public void setCurrentRequest(long currentTime, Collection<RequestTime> requestTimes) {
		this.currentTime = currentTime;
		// Load any previous requests from the cache.
		Map<RequestTime, FeatureTimeBucket> newRequests = new HashMap<>(requestTimes.size());
		for (RequestTime requestTime : requestTimes) {
			// A bucket survives only if its RequestTime is requested again; buckets for dropped
			// times are discarded when the map is replaced below.
			FeatureTimeBucket bucket = currentRequests.get(requestTime);
			if (bucket == null) {
				bucket = new FeatureTimeBucket(featurePool);
			}
			// Every bucket, whether reused or new, is retried on each call.
			bucket.retry();
			newRequests.put(requestTime, bucket);
		}
		// The new map is built outside the lock and then swapped in under the same lock that
		// isLoadNeeded and setScreenBounds take.
		synchronized (currentRequests) {
			currentRequests.clear();
			currentRequests.putAll(newRequests);
		}
	}


	@Override
	public long getCurrentTime() {
		return currentTime;
	}

	@Override
	public boolean isLoadNeeded(RequestTime requestTime, Tile tileReq) {
		synchronized (currentRequests) {
			FeatureTimeBucket featureTimeBucket = currentRequests.get(requestTime);
			// An unknown request time returns false, and so does any time while features are
			// hidden, even if its bucket is incomplete.
			return featureTimeBucket != null && !featureTimeBucket.isLoadComplete() && featuresVisible;
		}
	}

	@Override
	public boolean onComplete(Iterable<Feature> features, RequestTime requestTime, Tile tileReq) {
		FeatureTimeBucket bucket = currentRequests.get(requestTime);
		if (bucket != null) {
			bucket.onComplete(features);
		}
		// True only when the request time is still current; a late result for a dropped time is
		// discarded and reports false. onNoData and onError follow the same rule.
		return bucket != null;
	}

	@Override
	public boolean onNoData(RequestTime requestTime, Tile tileReq) {
		FeatureTimeBucket bucket = currentRequests.get(requestTime);
		if (bucket != null) {
			bucket.onNoData();
		}
		return bucket != null;
	}

	@Override
	public boolean onError(RequestTime requestTime, Tile tileReq) {
		FeatureTimeBucket bucket = currentRequests.get(requestTime);
		if (bucket != null) {
			bucket.onError();
		}
		return bucket != null;
	}

	@Override
	public Collection<Feature> getCurrentFeatures() {
		if (!featuresVisible) return Collections.emptyList();
		// A HashSet merges features that appear in the buckets of more than one request time.
		Collection<Feature> features = new HashSet<>();
		for (FeatureTimeBucket featureTimeBucket : currentRequests.values()) {
			for (Feature feature : featureTimeBucket.getFeatures()) {
				if (featureValidator.isValid(feature, currentTime)) features.add(feature);
			}
		}
		return features;
	}

	@Override
	public Collection<Feature> getAllFeatures() {
		return featurePool.getFeatures();
	}

	@Override
	public boolean isLoaded() {
		// nothing visible is considered loaded
		if (!featuresVisible) return true;
		for (FeatureTimeBucket featureTimeBucket : currentRequests.values()) {
			if (!featureTimeBucket.isLoadComplete()) return false;
		}
		return true;
	}

	/**
	 * @return true if the visibility of the features has changed.
	 */
	@Override
	public boolean setScreenBounds(ScreenBounds bounds, int lod) {
		synchronized (currentRequests) {
			boolean redrawRequired = false;
			boolean oldFeaturesVisible = featuresVisible;
			// Any negative level of detail hides the features, and the result is true only when
			// this flag flips: lod 3 and then -1 returns true, and a second -1 returns false.
			featuresVisible = lod >= 0;
			if(oldFeaturesVisible != featuresVisible) redrawRequired = true;
			return redrawRequired;
		}
	}

	@Override
	public void retryCachedTiles() {
		// in the non tiled case we retry them in set request
		for (FeatureTimeBucket featureTimeBucket : currentRequests.values()) {
			featureTimeBucket.retry();
		}
	}

	@Override
	public void trimCache() {
		//doNothing since we only have one set of requests.
	}

	@Override
	public void trimCacheWithPolicy(CleanupPolicy cleanupPolicy) {
		//doNothing since we only have one set of requests.
	}

	@Override
	public void updateCacheTimesAndRanges(Collection<Long> survivorTimes, Collection<TimeRange> survivorTimeRanges) {
		// Times and ranges are irrelevant since there is no cache.
	}
}
