/*
 * Fetches whole geo-images for one product. updateTime maps an absolute time to a request time,
 * builds a request and hands it to the data provider, which calls back isDownloadNeeded and
 * onCompletion on this same object. Results are handled on the handler's thread, dropped if their
 * request time is no longer current, and passed to the item listener. downloadState drives the
 * layer's loading state, and each LOADING/LOADED change posts an event. setLayer must be called
 * before updateTime produces a request, since the layer's id goes into each request and the layer
 * into each event.
 */
package com.weather.pangea.layer.image;

import android.os.Handler;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.dal.ZeroTileDownloadCalculator;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerLoadingEvent;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.image.GeoImage;
import com.weather.pangea.util.ObjectUtils;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;

/**
 * Data fetcher for layers that just deal with one type of data, and always fetch entire tiles or geo-images
 */
@NotThreadSafe
class NonTiledRequester implements TileRequestFilterer<Object>, TileReceiver<Collection<GeoImage>, Object> {

    /**
     * Used until a listener is set or when null is passed, so the callbacks never need a null
     * check.
     */
    private static final ItemRetrievedListener DEFAULT_ITEM_RETRIEVED_LISTENER = new ItemRetrievedListener() {
        @Override
        public void onCurrentItemsUpdated(Collection<GeoImage> tiles) {
            // Deliberately do nothing
        }
    };

    private final ProductTypeGroup primaryProductTypeGroup;
    private final EventBus eventBus;
    private final Handler handler;
    private final DataProvider<Collection<GeoImage>> dataProvider;
    private final TileDownloadCalculator downloadCalculator = new ZeroTileDownloadCalculator();

    /**
     * Current object, NOT current tile, to be rendered.
     */
    @Nullable
    private volatile RequestTime currentRequest;

    private ItemRetrievedListener itemRetrievedListener = DEFAULT_ITEM_RETRIEVED_LISTENER;
    private Layer layer;
    /**
     * Starts COMPLETE so a new requester reports LOADED, because only MISSING maps to LOADING.
     */
    private volatile DownloadState downloadState = DownloadState.COMPLETE;

    /**
     * The layer is not a constructor argument because the builder creates this requester before
     * the layer and attaches it afterwards with setLayer.
     */
    NonTiledRequester(final ProductTypeGroup primaryProductTypeGroup, final EventBus eventBus, final Handler handler,
                      final DataProvider<Collection<GeoImage>> dataProvider) {
        this.primaryProductTypeGroup = Preconditions.checkNotNull(primaryProductTypeGroup, "primaryProductTypeGroup cannot be null");
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
        this.handler = Preconditions.checkNotNull(handler, "handler cannot be null");
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");
    }

    void setItemRetrievedListener(@CheckForNull final ItemRetrievedListener itemRetrievedListener) {
        this.itemRetrievedListener = (itemRetrievedListener == null) ? DEFAULT_ITEM_RETRIEVED_LISTENER : itemRetrievedListener;
    }

    void setLayer(final Layer layer) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
    }

    /**
     * Asked by the data provider before downloading. It is true only while a download is
     * outstanding and the unit's request time still matches the current one, so units for a time
     * already moved away from are skipped.
     */
    @Override
    public boolean isDownloadNeeded(final TileDownloadParameters tileDownloadParameters, final Object toFilter) {
        return (downloadState == DownloadState.MISSING)
               && tileDownloadParameters.getTileRequestTime().equals(currentRequest);
    }

    @Override
    public void onCompletion(final Collection<TileResult<Collection<GeoImage>>> tiles,
                             final TileRequest tileRequest, final Object filteringParameters) {
        // Whatever thread calls onCompletion, state changes and listener calls run on the
        // handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the first result is read, and it decides the outcome for the whole
                // callback.
                final TileResult<Collection<GeoImage>> firstResult = tiles.iterator().next();

                // Results for a request time replaced by a later updateTime are dropped without
                // touching the state or the listener.
                if (!firstResult.getTileDownloaded().getTileRequestTime().equals(currentRequest)) {
                    return;
                }

                switch (firstResult.getStatus()) {
                    case COMPLETE:
                        itemRetrievedListener.onCurrentItemsUpdated(firstResult.getTileData());
                        setDownloadState(DownloadState.COMPLETE);
                        break;
                    // UNAVAILABLE and FAILED both clear the shown images and leave a state that
                    // retryFailure will request again.
                    case UNAVAILABLE:
                        itemRetrievedListener.onCurrentItemsUpdated(Collections.<GeoImage>emptyList());
                        setDownloadState(DownloadState.UNAVAILABLE);
                        break;
                    case FAILED:
                        itemRetrievedListener.onCurrentItemsUpdated(Collections.<GeoImage>emptyList());
                        eventBus.post(new LayerFailureEvent(layer, FailureType.TILE_RETRIEVAL));
                        setDownloadState(DownloadState.FAILED);
                        break;
                    // NO_DATA clears the images but counts as complete, so retryFailure does not
                    // repeat it.
                    case NO_DATA:
                        itemRetrievedListener.onCurrentItemsUpdated(Collections.<GeoImage>emptyList());
                        setDownloadState(DownloadState.COMPLETE);
                        break;
                    default:
                        // do nothing
                        break;
                }
            }
        });
    }

    /**
     * Compares the loading state before and after the change. For example, MISSING to FAILED turns
     * LOADING into LOADED and posts LayerLoadedEvent, while FAILED to COMPLETE stays LOADED and
     * posts nothing.
     */
    private void setDownloadState(final DownloadState newState) {
        final LayerLoadingState oldLoadingState = getLoadingState();

        this.downloadState = newState;

        final LayerLoadingState newLoadingState = getLoadingState();

        if (newLoadingState != oldLoadingState) {
            if (newLoadingState == LayerLoadingState.LOADING) {
                eventBus.post(new LayerLoadingEvent(layer));
            }
            else {
                eventBus.post(new LayerLoadedEvent(layer));
            }
        }
    }

    /**
     * If two absolute times resolve to the same request time, the second call returns early and
     * nothing is downloaded again.
     */
    void updateTime(final long absoluteTimeMillis) {
        final RequestTime oldRequest = currentRequest;
        final ProductTime productTime = primaryProductTypeGroup.getProductTime(absoluteTimeMillis);
        // Null when the group has no product time for this instant.
        this.currentRequest = (productTime == null) ? null : productTime.getRequestTime();

        if (ObjectUtils.equalsWithNull(oldRequest, currentRequest)) {
            return;
        }

        final boolean hasNoRequest = (currentRequest == null);

        if (hasNoRequest) {
            switchToNoRequest();
        }
        else {
            requestImages();
        }
    }

    /**
     * Repeats the download for the current request time only after a FAILED or UNAVAILABLE result.
     */
    void retryFailure() {
        if (downloadState == DownloadState.FAILED || downloadState == DownloadState.UNAVAILABLE) {
            requestImages();
        }
    }

    /**
     * With no time to show, the layer must report loaded, so the state is set to COMPLETE.
     */
    private void switchToNoRequest() {
        setDownloadState(DownloadState.COMPLETE); // NO DATA => COMPLETE
    }

    /**
     * Needs currentRequest to be non-null. If the factory returns null, the state and the shown
     * items stay as they were.
     */
    private void requestImages() {
        final TileRequest tileRequest = NonTiledRequestFactory.createRequest(primaryProductTypeGroup, layer, currentRequest.getTime());

        if (tileRequest != null) {
            // MISSING has to be set before downloadTiles because isDownloadNeeded checks for it.
            // The listener is then given an empty list so images for the previous time are
            // cleared.
            setDownloadState(DownloadState.MISSING);
            itemRetrievedListener.onCurrentItemsUpdated(Collections.<GeoImage>emptyList());
            dataProvider.downloadTiles(tileRequest, this, this, downloadCalculator, "");
        }
    }

    /**
     * FAILED, UNAVAILABLE and COMPLETE all report LOADED.
     */
    LayerLoadingState getLoadingState() {
        return downloadState == DownloadState.MISSING ? LayerLoadingState.LOADING : LayerLoadingState.LOADED;
    }

    /**
     * Reads the volatile field once into a local, so the null check and getTime use the same
     * value.
     */
    @CheckForNull
    Long getCurrentTime() {
        final RequestTime requestTime = currentRequest;

        return requestTime == null ? null : requestTime.getTime();
    }

    private enum DownloadState {
        MISSING, FAILED, COMPLETE, UNAVAILABLE
    }
}
