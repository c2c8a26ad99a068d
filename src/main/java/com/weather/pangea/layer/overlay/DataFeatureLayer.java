package com.weather.pangea.layer.overlay;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.RequestSupport;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestBuilder;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.LayerCameraChangedEvent;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.event.LayerProductInfoChangedEvent;
import com.weather.pangea.event.LayerTimeChangeEvent;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.layer.internal.ProductInfoRefreshTask;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This Layer requests data specific to a time and then saves this data in the corresponding buckets.
 * Classes inheriting from this layer can then take this data and render it accordingly.
 */
@NotThreadSafe
public class DataFeatureLayer extends FeatureLayer implements ProductInfoUpdatable, RequestSupport {
    private final FeatureDataProvider dataProvider;
    /**
     * Empty until the first updateProductInfo call. createRequest passes this map along as it
     * stands.
     */
    private Map<ProductIdentifier, ProductInfo> productInfoMap = Collections.emptyMap();
    private final ProductInfoRefresher productInfoRefresher;
    private boolean destroyed;

    private final FeatureTileReceiver receiver;

    @Nullable
    private ProductInfo productInfo;
    protected final ProductTypeGroup primaryProductGroup;
    protected final TileDownloadCalculator tileDownloadCalculator;
    private final ProductIdentifier productIdentifier;

    private final FeatureLoadingBucket loadingBucket;
    private final LatLngBounds layerBounds;
    private final Collection<Feature> dataProvidedFeatureSet;
    private final DataFeatureDownloadManager downloadManager;

    protected final DataFeatureTimesCalculator dataFeatureTimesCalculator;
    private final TimeProvider timeProvider = new TimeProvider();
    /**
     * Taken at construction and refreshed only when product info for this layer's own key arrives.
     * requestNewDataIfStale resolves the time from this stored value, so camera moves reuse it
     * rather than the live clock.
     */
    private long currentClockTime;

    DataFeatureLayer(DataFeatureLayerBuilder builder) {
        super(builder);
        this.dataProvider = builder.getDataProvider();
        this.productInfoRefresher = builder.getProductInfoRefresher();
        this.tileDownloadCalculator = builder.getTileDownloadCalculator();
        this.productIdentifier = builder.getProductIdentifier();
        this.primaryProductGroup = builder.getPrimaryProductTypeGroup();
        this.loadingBucket = Preconditions.checkNotNull(builder.getLoadingBucket(), "cannot have a null loading bucket");
        this.layerBounds = builder.getLayerBounds();
        // Bucket features currently handed to addRemoveFeatures. addFeatures diffs against this
        // set, so it must only change there.
        this.dataProvidedFeatureSet = new HashSet<>();
        this.receiver = new FeatureTileReceiver(this, this.featureComputer, builder.getHandler());
        this.productInfoRefresher.setRefreshTask(new ProductInfoRefreshTask(this, this.eventBus, builder.getHandler(),
                builder.getDataProvider(), this, this.productInfoRefresher));
        this.downloadManager = new DataFeatureDownloadManager(loadingBucket, builder.getDataProvider(), this.eventBus, builder.getHandler());
        this.dataFeatureTimesCalculator = new DataFeatureTimesCalculator(this.primaryProductGroup);
        this.currentClockTime = timeProvider.getCurrentTimeMillis();
    }

    @Override
    public void resume() {
        this.productInfoRefresher.resume();
    }

    @Override
    public void pause() {
        this.productInfoRefresher.pause();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Tile callbacks can arrive after destroy. This flag turns them into no-ops.
        destroyed = true;
    }

    /**
     * Returns all features held by the loading bucket together with the layer's own features.
     * Overriding this in any inheriting class will allow for more or less features
     * to be used in rendering.
     */
    @Override
    protected Iterable<Feature> getAllFeatures() {
        // A HashSet makes a feature held both by the bucket and by the layer appear once.
        Collection<Feature> allFeatures = new HashSet<>();
        allFeatures.addAll(loadingBucket.getAllFeatures());
        allFeatures.addAll(getFeatures());
        return allFeatures;
    }

    /**
     * Go through each received product and update the TimeProductInfo
     */
    @Override
    public void updateProductInfo(Map<ProductIdentifier, ProductInfo> pInfos) {
        // Copied, so later changes to the caller's map do not reach createRequest.
        this.productInfoMap = new HashMap<>(pInfos);
        for (Map.Entry<ProductIdentifier, ProductInfo> entry : pInfos.entrySet()) {
            final ProductInfo newProductInfo = entry.getValue();
            this.productInfoRefresher.addProductInfo(newProductInfo);
            final ProductKey key = entry.getKey().getProductKey();
            this.primaryProductGroup.updateProductInfo(key, newProductInfo);
            // Only this layer's own product triggers refetching, trimming and the change event.
            // Other products only update the group. Bounds and zoom go to the bucket before the
            // request, and the clock is refreshed first, so the request uses the latest product
            // info.
            if (key.equals(productIdentifier.getProductKey())) {
                if (screenBounds != null) {
                    int zoom = this.primaryProductGroup.getTargetLevelOfDetail(tileDownloadCalculator, screenBounds);
                    this.loadingBucket.setScreenBounds(screenBounds, zoom);
                }
                this.currentClockTime = timeProvider.getCurrentTimeMillis();
                requestNewDataIfStale();
                this.loadingBucket.trimCache();
                setProductInfo(newProductInfo);
                // Posted once per matching entry, carrying the full map received.
                eventBus.post(new LayerProductInfoChangedEvent(this, pInfos));
            }
        }
    }

    private void setProductInfo(ProductInfo newProductInfo) {
        Preconditions.checkNotNull(newProductInfo, "productInfo cannot be null");
        productInfo = newProductInfo;
    }

    @Override
    public Collection<ProductIdentifier> getProducts() {
        return Collections.unmodifiableCollection(Collections.singleton(this.productIdentifier));
    }

    /**
     * Requests new data if the current time stored in the generic bucket is different from the new
     * time retrieved. This is invoked in multiple contexts including when:
     * <ul>
     * <li>A product info has been downloaded </li>
     * <li>A camera change has occurred</li>
     * </ul>
     */
    protected void requestNewDataIfStale() {
        // Read before setCurrentRequest replaces it, so the comparison below shows whether the
        // layer's time actually changed.
        long currentFrameIndex = loadingBucket.getCurrentTime();
        long currentTime = dataFeatureTimesCalculator.getCurrentTimeFromAnimatingTime(currentClockTime);
        Collection<RequestTime> requestTimes = dataFeatureTimesCalculator.generateRequestTimesFromTime(currentTime);
        this.loadingBucket.setCurrentRequest(currentTime, requestTimes);
        // Features the bucket already holds for the new time are shown before any download
        // completes.
        addFeatures();
        requestData(dataFeatureTimesCalculator.getDownloadUnitsForTime(currentTime, 0));
        if(currentFrameIndex != currentTime){
            eventBus.post(new LayerTimeChangeEvent(this, currentTime));
        }
    }

    protected void requestData(Collection<TileDownloadUnit> downloadsToUse) {
        //If there are no downloads, we don't want to request any data.
        if (this.screenBounds != null && !downloadsToUse.isEmpty()) {
            int zoom = this.primaryProductGroup.getTargetLevelOfDetail(tileDownloadCalculator, screenBounds);
            TileRequest request = new TileRequestBuilder(this.getId(), this.screenBounds)
                    .addAllTilesToDownload(downloadsToUse)
                    .setTargetLevelOfDetail(zoom)
                    .setLayerBounds(layerBounds)
                    .build();
            this.downloadManager.requestData(request, this.receiver, this.tileDownloadCalculator);
        }
        // Runs even when nothing was requested, so the loading state still follows the bucket.
        this.downloadManager.updateLayerLoadingState(this);
    }

    /**
     * Fetches the details of the given feature and delivers them to the callback.
     *
     * @param userData In cases where feature details may be requested multiple times (in case
     *                 of quick successive taps for example), a userData param can be passed
     *                 which will be returned in the callback.  This can be used to help correlate
     *                 results with multiple calls that you initiate, if you wish.
     * @throws IllegalStateException if the layer does not have the needed product info.
     */
    public <UserDataT> void getFeatureDetails(Feature feature, FetchCallback<Map<String, Object>, ? super UserDataT> callback, UserDataT userData) {
        // Throws IllegalStateException until product info for this layer's key has arrived.
        Preconditions.checkState(productInfo != null, "Needed product info not downloaded yet.");
        this.downloadManager.getFeatureDetails(feature, productInfo, callback, userData);
    }

    /**
     * This method gets invoked by {@link FeatureTileReceiver} through {@link FeatureLayer}
     * when a new features come in for this layer.
     * ONLY invoked on the UI thread.
     */
    void onMapTileDataLoaded(final Iterable<Feature> features, final RequestTime requestTime, final Tile tile) {
        if (destroyed) {
            return;
        }

        // Features and loading state are refreshed only when the bucket accepted the tile and all
        // loading is complete.
        if (this.downloadManager.isLoadedWithSuccess(features, requestTime, tile)) {
            updateFeaturesAndLoadingStateForLayer(this);
        }
    }

    /**
     * Called when no data is received on a layer tile retrieval.
     * ONLY called on the UI thread.
     */
    void onMapTileDataEmpty(RequestTime requestTime, Tile tile) {
        if (destroyed) {
            return;
        }

        if (this.downloadManager.isLoadedWithNoData(requestTime, tile)) {
            updateFeaturesAndLoadingStateForLayer(this);
        }
    }

    /**
     * Called when a layer tile retrieval returns an exception.
     * ONLY called on the UI thread.
     */
    void onMapTileDataError(RequestTime requestTime, Tile tile) {
        if (destroyed) {
            return;
        }

        // A failure event is posted for every error the bucket accepts, even while other tiles are
        // loading. Features are refreshed only once loading is complete.
        if (this.downloadManager.isLoadedWithError(requestTime, tile)) {
            eventBus.post(new LayerFailureEvent(this, FailureType.TILE_RETRIEVAL));
            if (this.downloadManager.isLoadingComplete()) {
                updateFeaturesAndLoadingStateForLayer(this);
            }
        }
    }

    /**
     * Called when a layer tile retrieval returns a value that is non bypassable.
     * ONLY on the UI thread.
     */
    void onMapTileDataUnavailable(RequestTime requestTime, Tile tile) {
        if (destroyed){
            return;
        }
        // Uses the same bucket error path as onMapTileDataError, but posts no failure event.
        if (this.downloadManager.isLoadedWithError(requestTime, tile) && this.downloadManager.isLoadingComplete()) {
            updateFeaturesAndLoadingStateForLayer(this);
        }
    }

    /**
     * Updates feature sets to draw and the loading state on a finished update.
     */
    private void updateFeaturesAndLoadingStateForLayer(Layer layer) {
        addFeatures();
        this.downloadManager.updateLayerLoadingState(layer);
    }

    /**
     * Since a new feature bucket update will cause the old features to be deleted,
     * we find and delete these old features from the current selected data set and add the new features
     * to the data set.  Ensures that our current selection listeners are notified only when
     * the features actually differ.
     */
    protected void addFeatures() {
        // Example: previously {A, B}, now {B, C}. addNewFeatures is {C} and removeOldFeatures is
        // {A}. B is not sent again, so listeners see only real differences.
        Collection<Feature> newFeatureSet = FeatureTimeDedupper.dedup(loadingBucket.getCurrentFeatures(),
                loadingBucket.getCurrentTime());
        Collection<Feature> addNewFeatures = new HashSet<>(newFeatureSet);
        addNewFeatures.removeAll(dataProvidedFeatureSet);
        Collection<Feature> removeOldFeatures = new HashSet<>(dataProvidedFeatureSet);
        removeOldFeatures.removeAll(newFeatureSet);
        dataProvidedFeatureSet.removeAll(removeOldFeatures);
        dataProvidedFeatureSet.addAll(addNewFeatures);
        addRemoveFeatures(addNewFeatures, removeOldFeatures);
    }

    @Override
    public LayerLoadingState getLoadingState() {
        return this.downloadManager.getLoadingState();
    }

    @Override
    public void onCameraChange(final CameraChangedEvent event) {
        screenBounds = event.getScreenBounds();
        int zoom = primaryProductGroup.getTargetLevelOfDetail(tileDownloadCalculator, screenBounds);
        // The result decides below whether features are re-added without a new request.
        boolean changeComplete = loadingBucket.setScreenBounds(screenBounds, zoom);
        // Read before updateScreenBounds and before any request, so the branch reflects the state
        // at the time of the camera move.
        boolean loadComplete = downloadManager.isLoadingComplete();
        updateScreenBounds(screenBounds);
        //If a camera move occurs while the layer is still loading, the loading bucket must go through
        //the entire cycle of being loaded and hitting state transition conditions for the next state.
        if (!loadComplete) {
            requestNewDataIfStale();
        } else if (changeComplete) {
            addFeatures();
            this.downloadManager.updateLayerLoadingState(this);
        } else if (filterOffScreenFeatures) {
            rerender();
        }
        if (cluster != null) {
            cluster.clusterIfZoomStale();
        }
        eventBus.post(new LayerCameraChangedEvent(this, event.getScreenBounds()));
    }

    @Override
    public void refresh() {
        super.refresh();
        this.productInfoRefresher.refresh();
    }

    @Override
    public void trimCacheWithPolicy(CleanupPolicy cleanupPolicy){
        loadingBucket.trimCacheWithPolicy(cleanupPolicy);
    }

    @Override
    public void retryFailed() {
        // Retries use the bucket's current time rather than recomputing it from the clock.
        long currentTime = this.loadingBucket.getCurrentTime();
        List<TileDownloadUnit> currentDownloads = this.dataFeatureTimesCalculator.getDownloadUnitsForTime(
                currentTime, 0);
        // Cached tiles are reset first, then the same download units are requested again.
        this.loadingBucket.retryCachedTiles();
        requestData(currentDownloads);
    }

    @Override
    @CheckForNull
    public Long getCurrentTime() {
        return this.loadingBucket.getCurrentTime();
    }

    @Override
    @CheckForNull
    public RequestInfo createRequest(final ScreenBounds screenBounds, final long forTime) {
        // Uses the given bounds rather than the layer's, so it works before any camera change.
        int targetLod = this.primaryProductGroup.getTargetLevelOfDetail(this.tileDownloadCalculator, screenBounds);
        final List<TileDownloadUnit> downloadUnits = this.dataFeatureTimesCalculator.getDownloadUnitsForTime(
                forTime, 0);
        // Returns null when there is nothing to download for the time or when the target level is
        // -1.
        if (downloadUnits.isEmpty() || targetLod == -1) {
            return null;
        }
        final TileRequest tileRequest = new TileRequestBuilder(this.getId(), screenBounds)
                .setTargetLevelOfDetail(targetLod)
                .setLayerBounds(layerBounds)
                .addAllTilesToDownload(downloadUnits)
                .build();
        return new RequestInfo(tileRequest, this.productInfoMap, this.tileDownloadCalculator);
    }

    @Override
    public DataProvider<?> getDataProvider() {
        return this.dataProvider;
    }

}
