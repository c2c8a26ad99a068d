/*
 * Keeps a vector tile layer's tile sources in step with downloaded product info. The constructor
 * gives the refresher a refresh task that reports back to this layer, and resume, pause and
 * refresh only pass through to that refresher. Each batch of product infos arrives through
 * updateProductInfo. An entry for the layer's own product key is stored, then pushed into the
 * renderer as coverage, level-of-detail range and URL templates for the current animating time,
 * and events are posted on the config's event bus. getFeatureDetails works only after such an
 * entry has arrived.
 */
package com.weather.pangea.mapbox.layer.vector;

import android.os.Handler;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.event.LayerProductInfoChangedEvent;
import com.weather.pangea.event.LayerTimeChangeEvent;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.layer.internal.FeatureDetailsCallback;
import com.weather.pangea.layer.internal.ProductInfoRefreshTask;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;

import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.internal.Preconditions.checkState;

/**
 * A vector tile layer implementation that refreshes its product info periodically.
 */
@NotThreadSafe
public class DataVectorTileLayer extends AbstractVectorTileLayer implements ProductInfoUpdatable {
    /**
     * Read on each renderer update to pick the animating time used for download requests and the
     * reported layer time.
     */
    private final TimeProvider timeProvider = new TimeProvider();
    private final ProductInfoRefresher productInfoRefresher;
    private final EventBus eventBus;
    private final ProductIdentifier productIdentifier;
    private final ProductTypeGroup primaryProductTypeGroup;
    private final TileUrlTemplateCreator templateCreator;
    private final Handler handler;
    private final FeatureDataProvider dataProvider;
    private final LatLngBounds layerBounds;
    /**
     * Stays null until updateProductInfo receives an entry whose key matches productIdentifier's
     * product key; getFeatureDetails depends on it.
     */
    @Nullable
    private ProductInfo productInfo;
    /**
     * Stays -1 until a product update overlaps the layer bounds, so getCurrentTime reports -1
     * before then.
     */
    private long currentTime = -1;

    DataVectorTileLayer(final DataVectorTileLayerBuilder builder) {
        // The builder's build fills in the id and renderer defaults before calling this, so these
        // checks only fail for a builder used without build.
        super(checkNotNull(builder.getLayerId(), "layerId cannot be null."),
                checkNotNull(builder.getRenderer(), "renderer cannot be null"),
                builder.isClickable());
        productInfoRefresher = checkNotNull(builder.getProductInfoRefresher(), "productInfoRefresher cannot be null.");
        eventBus = builder.getPangeaConfig().getEventBus();
        productIdentifier = builder.getProductIdentifier();
        primaryProductTypeGroup = builder.getPrimaryProductTypeGroup();
        templateCreator = builder.getTileUrlTemplateCreator();
        handler = builder.getHandler();
        dataProvider = checkNotNull(builder.getDataProvider(), "dataProvider cannot be null.");
        // Set here so the refresher already has its task when resume or refresh is first called.
        productInfoRefresher.setRefreshTask(new ProductInfoRefreshTask(this, eventBus, builder.getHandler(),
                dataProvider, this, productInfoRefresher));
        layerBounds = checkNotNull(builder.getLayerBounds(), "layerBounds cannot be null.");
    }

    @Override
    public void resume() {
        productInfoRefresher.resume();
    }

    @Override
    public void pause() {
        productInfoRefresher.pause();
    }

    @Override
    public void updateProductInfo(final Map<ProductIdentifier, ProductInfo> productInfos) {
        // Every entry updates the refresher and the type group, including products other than this
        // layer's own. Only the matching key touches the renderer, and that event carries the
        // whole map.
        for (Map.Entry<ProductIdentifier, ProductInfo> productInfoEntry : productInfos.entrySet()) {
            final ProductInfo productInfo = productInfoEntry.getValue();
            productInfoRefresher.addProductInfo(productInfo);
            final ProductKey productKey = productInfoEntry.getKey().getProductKey();
            primaryProductTypeGroup.updateProductInfo(productKey, productInfo);
            if (productKey.equals(productIdentifier.getProductKey())) {
                // A null value for the layer's own key fails here, after the refresher and type
                // group have already received it.
                this.productInfo = checkNotNull(productInfo, "productInfo cannot be null");
                updateRendererLayers(productInfo);
                eventBus.post(new LayerProductInfoChangedEvent(this, productInfos));
            }
        }
    }

    /**
     * @return a collection the product identifiers used to construct layer.
     */
    @Override
    public Collection<ProductIdentifier> getProducts() {
        // Always a single-element, read-only view of the one product this layer was built with.
        return Collections.unmodifiableCollection(Collections.singleton(productIdentifier));
    }

    /**
     * Issues a feature-details request for this layer's product and invokes a callback with the results.
     *
     * @param feature  The layer's feature used for the request.
     * @param callback for managing the result of the feature-details request.
     * @param userData the user object for the feature-details callback. Important for mapping the detailsCallback fetch results to the
     *                 appropriate user data. This is helpful in case features and their feature-details are arriving asynchronously and out
     *                 of order.
     * @param <UserDataT> the type of user data to be stored.
     */
    public <UserDataT> void getFeatureDetails(final Feature feature,
                                                     final FetchCallback<Map<String, Object>, ? super UserDataT> callback,
                                                     final UserDataT userData) {
        // Fails if no product info for this layer's key has been received yet.
        checkState(productInfo != null, "Needed product info not downloaded yet.");
        // The caller's callback is wrapped with the layer's handler and the feature before the
        // provider fetches.
        dataProvider.fetchFeatureDetails(feature, productInfo, new FeatureDetailsCallback<>(handler, callback, feature), userData);
    }

    @Override
    public void refresh() {
        super.refresh();
        // The base refresh runs first, then the refresher is asked to refresh as well.
        productInfoRefresher.refresh();
    }

    private void updateRendererLayers(final ProductInfo productInfo) {
        // A null intersection means the layer bounds and the product's coverage don't overlap. The
        // sources are then cleared, while coverage, detail range and currentTime keep their
        // previous values.
        final LatLngBounds intersectedCoverage = layerBounds.getIntersection(productInfo.getMetaData().getCoverageBounds());
        if (intersectedCoverage == null) {
            ((VectorTileRenderer) renderer).setSourceUrlTemplates(Collections.<List<String>>emptyList());
            return;
        }

        renderer.setCoverageBounds(intersectedCoverage);
        renderer.setMaxLevelOfDetail(productInfo.getMetaData().getMaximumLevelOfDetail());
        renderer.setMinLevelOfDetail(productInfo.getMetaData().getMinimumLevelOfDetail());

        final long animatingTime = timeProvider.getCurrentTimeMillis();
        // currentTime is updated even when no download units follow.
        currentTime = getCurrentTimeFromAnimatingTime(animatingTime);
        final List<ProductDownloadUnit> productDownloadUnits = primaryProductTypeGroup.createDownloadRequest(animatingTime);
        // With no download units the sources are cleared and no time event is posted.
        if (productDownloadUnits.isEmpty()) {
            ((VectorTileRenderer) renderer).setSourceUrlTemplates(Collections.<List<String>>emptyList());
        } else {
            // One request time per download unit, in the units' order, feeds the template creator.
            Collection<RequestTime> requestTimes = new ArrayList<>(productDownloadUnits.size());
            for (ProductDownloadUnit productDownloadUnit : productDownloadUnits) {
                requestTimes.add(productDownloadUnit.getRequestTime());
            }
            final List<List<String>> urlTemplates = templateCreator.getUrlTemplates(productInfo, requestTimes);
            ((VectorTileRenderer) renderer).setSourceUrlTemplates(urlTemplates);
            // Posted only when new URL templates were set.
            eventBus.post(new LayerTimeChangeEvent(this, currentTime));
        }
    }

    @Override
    @CheckForNull
    public Long getCurrentTime() {
        return currentTime;
    }

    private long getCurrentTimeFromAnimatingTime(final long animatingTime) {
        // Example with animatingTime 1000: a valid range ending at 800 gives 800, and one ending
        // at 1200 gives 1000. With no range the product's valid time is used, and with no product
        // time 1000 is returned unchanged.
        final ProductTime productTime = primaryProductTypeGroup.getProductTime(animatingTime);
        if (productTime != null) {
            final TimeRange validTimeRange = productTime.getValidTimeRange();
            if (validTimeRange != null) {
                return Math.min(animatingTime, validTimeRange.getEnd());
            }
            return productTime.getValidTime();
        }
        return animatingTime;
    }
}
