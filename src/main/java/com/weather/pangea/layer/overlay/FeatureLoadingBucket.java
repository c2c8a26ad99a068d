/*
 * Declares the store a feature layer uses to hold downloaded features, track the current time and
 * request times, cache times and ranges, and decide whether a tile still needs loading. In the
 * shown code, LoadingBucketTileRequestFilterer lets a download through only when isLoadNeeded
 * returns true for that tile's request time and tile.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.TimeRange;

import java.util.Collection;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public interface FeatureLoadingBucket {

  Collection<Feature> getCurrentFeatures();

  Collection<Feature> getAllFeatures();

  long getCurrentTime();

  void setCurrentRequest(long currentTime, Collection<RequestTime> requestTimes);

  void updateCacheTimesAndRanges(Collection<Long> cacheTimes, Collection<TimeRange> ranges);

  boolean isLoadNeeded(RequestTime requestTime, Tile tile);

  boolean onComplete(Iterable<Feature> value, RequestTime requestTime, Tile tile);

  boolean onError(RequestTime requestTime, Tile tile);

  boolean onNoData(RequestTime requestTime, Tile tile);

  boolean setScreenBounds(ScreenBounds bounds, int zoomLevel);

  boolean isLoaded();

  void retryCachedTiles();

  void trimCache();

  void trimCacheWithPolicy(CleanupPolicy policy);

}
