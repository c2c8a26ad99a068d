package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.event.LayerTimeChangeEvent;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * A {@link DataFeatureLayer} that animates through time.
 */
public class AnimatingFeatureLayer extends DataFeatureLayer {

    /**
     * Sentinel current time for the loading bucket when no request times exist for the current
     * time.
     */
    private static final long NO_DATA_TIME = -1;

    private final AnimatingFeatureLoadingBucket loadingBucket;
    private final AnimationTimeListener timeListener;

    /**
     * Constructs this layer from {@code builder}. This constructor is generally kept package
     * private and expects the builder to fully validate all parameters.
     *
     * @param builder the builder that specifies how to build this layer
     */
    AnimatingFeatureLayer(final AnimatingFeatureLayerBuilder builder) {
        super(builder);
        // The cast holds only because AnimatingFeatureLayerBuilder creates an
        // AnimatingFeatureLoadingBucket.
        loadingBucket = (AnimatingFeatureLoadingBucket) builder.getLoadingBucket();
        // The time listener is handed requestNewDataIfStale as its callback; it receives events
        // only between register and unregister.
        timeListener = new AnimationTimeListener(this::requestNewDataIfStale);
    }

    @CheckForNull
    @Override
    public Long getCurrentTime() {
        return timeListener.getCurrentTime();
    }

    @Override
    public void updateProductInfo(final Map<ProductIdentifier, ProductInfo> infoMap) {
        // Move to the latest ticked time before updating the product info
        timeListener.updateTimeToLatestTicked();
        super.updateProductInfo(infoMap);
    }

    @Override
    protected void requestNewDataIfStale() {
        // Constructing 3 timelines, the current time, loading time and prefetch time
        final long currentTime = dataFeatureTimesCalculator.getCurrentTimeFromAnimatingTime(timeListener.getCurrentTime());

        final Collection<RequestTime> stagedTimes = dataFeatureTimesCalculator.generateRequestTimesFromTime(currentTime);

        // if there is not staged times, set NoDataTime as the currentTime
        final long loadingBucketTime = stagedTimes.isEmpty() ? NO_DATA_TIME : currentTime;
        loadingBucket.setCurrentRequest(loadingBucketTime, stagedTimes);

        // Add any new staged (previously loading) features to the layer
        addFeatures();

        // Broadcast that this new time is currently staged for rendering
        eventBus.post(new LayerTimeChangeEvent(this, currentTime));

        final long loadingTime = timeListener.getLoadingTime();
        final Collection<RequestTime> loadingTimes = dataFeatureTimesCalculator.generateRequestTimesFromTime(loadingTime);

        // Loading tiles are requested with priority 0, prefetch tiles with priority 1
        final List<TileDownloadUnit> requests =
                dataFeatureTimesCalculator.getDownloadUnitsForTime(loadingTime, 0);

        // Track the times that are currently loading
        loadingBucket.setLoadingRequest(loadingTimes);

        final Long prefetchTime = timeListener.getPrefetchTime();
        if (prefetchTime != null) {
            final List<TileDownloadUnit> prefetchRequests =
                    dataFeatureTimesCalculator.getDownloadUnitsForTime(prefetchTime, 1);
            // Prefetch units for a time that is already loading are dropped, so a tile is not
            // requested again at the lower priority.
            filterPrefetch(prefetchRequests, loadingTimes);
            requests.addAll(prefetchRequests);
        }

        requestData(requests);
    }

    /**
     * Removes entries in place through the iterator, matching on RequestTime equality; the
     * iterable must support removal.
     */
    private void filterPrefetch(final Iterable<TileDownloadUnit> prefetchRequests, final Collection<RequestTime> loadingTimes) {
        final Iterator<TileDownloadUnit> iterator = prefetchRequests.iterator();
        while (iterator.hasNext()) {
            final TileDownloadUnit prefetch = iterator.next();
            if (loadingTimes.contains(prefetch.getTileRequestTime())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void register() {
        super.register();
        // The listener is registered after the base layer and unregistered before it, so time
        // callbacks only arrive while the base is registered.
        eventBus.register(timeListener);
    }

    @Override
    public void unregister() {
        eventBus.unregister(timeListener);
        super.unregister();
    }

    @Override
    public boolean isAnimating() {
        // Always true for this layer type.
        return true;
    }
}
