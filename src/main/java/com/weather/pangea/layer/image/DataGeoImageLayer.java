package com.weather.pangea.layer.image;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.event.LayerProductInfoChangedEvent;
import com.weather.pangea.event.LayerTimeChangeEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.layer.AbstractLayer;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.image.GeoImageRenderer;
import com.weather.pangea.util.ObjectUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A layer of the images a data provider has for a product at the map's time (the clock's time until the animator
 * posts one). The product's info is refreshed on the layer's schedule.
 */
@NotThreadSafe
public class DataGeoImageLayer extends AbstractLayer<GeoImageRenderer> implements ProductInfoUpdatable {
    private final ProductIdentifier productIdentifier;
    private final ProductTypeGroup primaryProductTypeGroup;
    private final NonTiledRequester tileRequester;
    private final ProductInfoRefresher productInfoRefresher;
    private final TimeProvider timeProvider;
    private final EventBus eventBus;
    @Nullable
    private Long time;

    DataGeoImageLayer(DataGeoImageLayerBuilder builder) {
        super(builder.getLayerId(), builder.getRenderer());
        productIdentifier = builder.getProductIdentifier();
        primaryProductTypeGroup = builder.getPrimaryProductTypeGroup();
        tileRequester = builder.getTileRequester();
        productInfoRefresher = builder.getProductInfoRefresher();
        timeProvider = builder.getTimeProvider();
        eventBus = builder.getPangeaConfig().getEventBus();
        tileRequester.setItemRetrievedListener(renderer::setGeoImages);
    }

    @Override
    public Collection<ProductIdentifier> getProducts() {
        return Collections.singleton(productIdentifier);
    }

    @Override
    public void register() {
        eventBus.register(this);
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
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
    public void refresh() {
        productInfoRefresher.refresh();
    }

    @Override
    public void updateProductInfo(Map<ProductIdentifier, ProductInfo> productInfos) {
        ProductInfo productInfo = productInfos.get(productIdentifier);
        if (productInfo == null) {
            return;
        }
        productInfoRefresher.addProductInfo(productInfo);
        primaryProductTypeGroup.updateProductInfo(productIdentifier.getProductKey(), productInfo);
        eventBus.post(new LayerProductInfoChangedEvent(this, productInfos));
        updateTime();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTimeChanged(TimeChangedEvent event) {
        time = event.getTime();
        updateTime();
    }

    private void updateTime() {
        Long oldTime = tileRequester.getCurrentTime();
        tileRequester.updateTime(time == null ? timeProvider.getCurrentTimeMillis() : time);
        Long newTime = tileRequester.getCurrentTime();
        if (!ObjectUtils.equalsWithNull(oldTime, newTime)) {
            eventBus.post(new LayerTimeChangeEvent(this, newTime));
        }
    }

    @Override
    public LayerLoadingState getLoadingState() {
        return tileRequester.getLoadingState();
    }

    @CheckForNull
    @Override
    public Long getCurrentTime() {
        return tileRequester.getCurrentTime();
    }

    @Override
    public void retryFailed() {
        tileRequester.retryFailure();
    }
}
