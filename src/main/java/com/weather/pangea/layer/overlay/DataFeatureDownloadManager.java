package com.weather.pangea.layer.overlay;

import android.os.Handler;

import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerLoadingEvent;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.internal.FeatureDetailsCallback;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * This Layer requests data specific to a time and then saves this data in the corresponding buckets.
 * This is the Manager class for downloading that data and receiving and the loading state needed
 * for any listener of this layer.
 */
class DataFeatureDownloadManager {
    private final TileRequestFilterer<String> filterer;

    private final FeatureLoadingBucket loadingBucket;
    private final FeatureDataProvider dataProvider;
    private final Handler handler;
    private final EventBus eventBus;

    /**
     * Starts as LOADED, so the first update that finds the bucket incomplete posts a
     * LayerLoadingEvent.
     */
    private LayerLoadingState loadingState = LayerLoadingState.LOADED;

    DataFeatureDownloadManager(FeatureLoadingBucket loadingBucket, FeatureDataProvider dataProvider,
                               EventBus eventBus, Handler handler) {
        this.eventBus = eventBus;
        this.dataProvider = dataProvider;
        this.loadingBucket = loadingBucket;
        this.handler = handler;
        // The filterer wraps the same bucket whose results this manager reports, so requests are
        // filtered against that bucket's state.
        this.filterer = new LoadingBucketTileRequestFilterer<>(this.loadingBucket);
    }

    void requestData(TileRequest request, TileReceiver<Collection<Feature>, String> receiver, TileDownloadCalculator tileDownloadCalculator) {
        this.dataProvider.downloadTiles(request, receiver, filterer, tileDownloadCalculator, "");
    }

    <UserDataT> void getFeatureDetails(Feature feature, ProductInfo productInfo,
                                       FetchCallback<Map<String, Object>, ? super UserDataT> callback, UserDataT userData){
        // The callback is wrapped together with the handler and the feature before going to the
        // provider.
        this.dataProvider.fetchFeatureDetails(feature, productInfo, new FeatureDetailsCallback<>(this.handler, callback, feature), userData);
    }

    /**
     * Updates the loading state for a feature layer, posting a layer loaded or layer loading
     * event to the event bus if appropriate.
     */
    void updateLayerLoadingState(Layer layer) {
        // Events are posted only on a transition. Repeated calls with the same completeness post
        // nothing.
        if (isLoadingComplete() && loadingState != LayerLoadingState.LOADED) {
            loadingState = LayerLoadingState.LOADED;
            eventBus.post(new LayerLoadedEvent(layer));
        } else if (!isLoadingComplete() && loadingState != LayerLoadingState.LOADING) {
            loadingState = LayerLoadingState.LOADING;
            eventBus.post(new LayerLoadingEvent(layer));
        }
    }

    LayerLoadingState getLoadingState() {
        return loadingState;
    }

    /**
     * Called when a layer's features have been loaded from a tile retrieval
     */
    boolean isLoadedWithSuccess(Iterable<Feature> features, RequestTime requestTime, Tile tile) {
        // The bucket records the result first. Because && short-circuits, completeness is checked
        // only if the bucket accepted it.
        return this.loadingBucket.onComplete(features, requestTime, tile) && isLoadingComplete();
    }

    /**
     * Called when a layer receives a response for newer data, but that data doesn't exist.
     */
    boolean isLoadedWithNoData(RequestTime requestTime, Tile tile) {
        return this.loadingBucket.onNoData(requestTime, tile) && isLoadingComplete();
    }

    /**
     * Called when a layer receives an error trying to get newer data.
     */
    boolean isLoadedWithError(RequestTime requestTime, Tile tile) {
         // Unlike the success and no-data paths, this does not check completeness. Callers call
         // isLoadingComplete themselves.
         return this.loadingBucket.onError(requestTime, tile);
    }

    boolean isLoadingComplete() {
        return loadingBucket.isLoaded();
    }
}
