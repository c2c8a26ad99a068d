/*
 * Refreshes a layer's product information through a DataProvider and routes the outcome back to
 * the UI thread. run() asks the provider for the layer's products, passing one shared callback and
 * an empty string as user data. On success the result map is posted to uiHandler, where the
 * ProductInfoUpdatable receives it. On failure a warning is logged and a LayerFailureEvent of type
 * PRODUCT_INFO_RETRIEVAL is posted on the event bus from the thread that delivered the error. The
 * refresher's markRefreshFailed is then posted to uiHandler.
 */
package com.weather.pangea.layer.internal;

import android.os.Handler;
import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

import org.greenrobot.eventbus.EventBus;

/**
 * Task responsible for refreshing the product information for a {@link Layer}. On success the
 * new product information is handed to the {@link ProductInfoUpdatable}; on failure a
 * {@link LayerFailureEvent} is posted and the {@link ProductInfoRefresher} is told the refresh
 * failed.
 */
@ThreadSafe
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProductInfoRefreshTask implements Runnable {

    private static final String TAG = "ProductInfoRefreshTask";

    private final DataProvider<?> dataProvider;
    final Layer layer;
    final ProductInfoRefresher infoRefresher;
    final ProductInfoUpdatable productInfoUpdatable;
    final Handler uiHandler;
    final EventBus eventBus;

    /**
     * A single callback instance serves every run of this task; its user-data parameter receives
     * the empty string passed in run() and neither branch reads it.
     */
    private final FetchCallback<Map<ProductIdentifier, ProductInfo>, String> callback = new FetchCallback<Map<ProductIdentifier, ProductInfo>, String>() {
        @Override
        public void onError(final Throwable throwable, final String refreshTaskCopy) {
            LogUtil.w(TAG, "Unable to retrieve product info");

            // Notify assorted error listeners of this failure
            eventBus.post(new LayerFailureEvent(layer, FailureType.PRODUCT_INFO_RETRIEVAL));

            // Let the refresher know this failed
            uiHandler.post(infoRefresher::markRefreshFailed);
        }

        // The result map is applied through uiHandler, so updateProductInfo runs on that handler's
        // thread rather than on the thread that completed the fetch.
        @Override
        public void onCompletion(final Map<ProductIdentifier, ProductInfo> result, final String refreshTaskCopy) {
            uiHandler.post(() -> ProductInfoRefreshTask.this.productInfoUpdatable.updateProductInfo(result));
        }
    };

    public ProductInfoRefreshTask(
            final Layer layer,
            final EventBus eventBus,
            final Handler uiHandler,
            final DataProvider<?> dataProvider,
            final ProductInfoUpdatable productInfoUpdatable,
            final ProductInfoRefresher infoRefresher
    ) {
        // Each dependency is checked here, so a null fails at construction instead of later inside
        // a callback running on another thread.
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
        this.uiHandler = Preconditions.checkNotNull(uiHandler, "uiHandler cannot be null");
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");
        this.productInfoUpdatable = Preconditions.checkNotNull(productInfoUpdatable, "productInfoUpdatable cannot be null.");
        this.infoRefresher = Preconditions.checkNotNull(infoRefresher, "infoRefresher cannot be null.");
    }

    @Override
    public void run() {
        // The product list is read from the layer on every run, so a change to the layer's
        // products takes effect at the next refresh.
        dataProvider.refreshProductInfo(layer.getProducts(), callback, "");
    }

}
