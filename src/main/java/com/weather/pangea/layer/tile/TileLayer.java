package com.weather.pangea.layer.tile;

import android.support.annotation.RestrictTo;

import com.weather.pangea.animation.FrameData;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.FrameChangingEvent;
import com.weather.pangea.event.LayerCameraChangedEvent;
import com.weather.pangea.event.LayerProductInfoChangedEvent;
import com.weather.pangea.event.LayerTimeChangeEvent;
import com.weather.pangea.event.LayerTimesChangedEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.layer.AbstractLayer;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.render.tile.TileRenderer;
import com.weather.pangea.util.ObjectUtils;

import java.util.Collection;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A layer of tiles (radar, rasters, particles) built by a {@link TileLayerBuilder}.
 * <p>
 * It follows the map: on a {@link CameraChangedEvent} it hands the screen bounds to its renderer, tile manager and
 * tile requester; on a {@link TimeChangedEvent} it picks the time of its products that represents the time (the
 * exact time) and shows it; on a {@link FrameChangingEvent} it has the new frame and the one after loaded. The
 * requester downloads the tiles of the products through the data provider, the tile manager hands them to the
 * renderer and keeps the layer's loading state. The product info is refreshed by a {@link ProductInfoRefresher}
 * while the layer is resumed.
 *
 * @param <R> the type of the renderer
 */
@NotThreadSafe
public class TileLayer<R extends TileRenderer> extends AbstractLayer<R> implements ProductInfoUpdatable {
    private final EventBus eventBus;
    private final TileManager tileManager;
    private final TileRequester tileRequester;
    private final LayerProducts layerProducts;
    private final ProductInfoRefresher productInfoRefresher;
    private long requestedTime = -1;

    protected TileLayer(TileLayerBuilder<? super R, R> builder) {
        super(builder.getId(), builder.getRenderer());
        eventBus = builder.getEventBus();
        tileManager = builder.getTileManager();
        tileRequester = builder.getTileRequester();
        productInfoRefresher = builder.getProductInfoRefresher();
        layerProducts = new LayerProducts(builder);
    }

    @Override
    public void register() {
        super.register();
        tileManager.register(eventBus);
        tileRequester.register();
        eventBus.register(this);
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
        tileRequester.unregister();
        tileManager.unregister(eventBus);
        super.unregister();
    }

    @Override
    public void resume() {
        super.resume();
        productInfoRefresher.resume();
    }

    @Override
    public void pause() {
        productInfoRefresher.pause();
        super.pause();
    }

    @Override
    public void destroy() {
        productInfoRefresher.pause();
        tileManager.destroy();
        super.destroy();
    }

    /**
     * Applies the changes the tiles and times made to the renderer; called before each frame is drawn.
     */
    @Override
    public void update() {
        renderer.applyBatchUpdates();
    }

    @Override
    public void refresh() {
        productInfoRefresher.refresh();
    }

    @Override
    public LayerLoadingState getLoadingState() {
        return tileManager.getCurrentLoadingState();
    }

    @Override
    public boolean isAnimating() {
        return true;
    }

    @CheckForNull
    @Override
    public Long getCurrentTime() {
        long time = renderer.getDisplayTime();
        return time == -1 ? null : time;
    }

    @Override
    public void trimCacheWithPolicy(CleanupPolicy cleanupPolicy) {
        tileManager.trimCacheWithPolicy(cleanupPolicy);
    }

    @Override
    public void retryFailed() {
        tileManager.updateFailedTiles();
        tileRequester.requestNewData();
    }

    @Override
    public Collection<ProductIdentifier> getProducts() {
        return layerProducts.getProducts();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public LayerProducts getLayerProducts() {
        return layerProducts;
    }

    @Override
    public void updateProductInfo(Map<ProductIdentifier, ProductInfo> productInfos) {
        final Long currentTime = getCurrentTime();
        boolean updated = false;
        for (ProductIdentifier product : getProducts()) {
            ProductInfo productInfo = productInfos.get(product);
            if (productInfo != null) {
                processProduct(productInfo, product.getProductKey());
                updated = true;
            }
        }
        if (!updated) {
            return;
        }
        tileManager.setRunTime(layerProducts.getRunTime());
        tileManager.removeTilesNotInTimes(layerProducts.getAllTimes());
        tileRequester.onProductInfoUpdated();
        if (requestedTime != -1) {
            showTime(requestedTime);
        }
        tileRequester.requestNewDataIfStale();
        final Long newCurrentTime = getCurrentTime();
        if (!ObjectUtils.equalsWithNull(currentTime, newCurrentTime)) {
            eventBus.post(new LayerTimeChangeEvent(this, newCurrentTime));
        }
        eventBus.post(new LayerTimesChangedEvent(this, layerProducts.getObservedTimes(), layerProducts.getFutureTimes()));
        eventBus.post(new LayerProductInfoChangedEvent(this, productInfos));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraChange(CameraChangedEvent cameraChangedEvent) {
        onScreenUpdate(cameraChangedEvent);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTimeChange(TimeChangedEvent timeChangedEvent) {
        final Long currentTime = getCurrentTime();
        requestedTime = timeChangedEvent.getTime();
        showTime(requestedTime);
        final Long newCurrentTime = getCurrentTime();
        if (!ObjectUtils.equalsWithNull(currentTime, newCurrentTime)) {
            eventBus.post(new LayerTimeChangeEvent(this, newCurrentTime));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFrameChanging(FrameChangingEvent frameChangingEvent) {
        long frameTime = frameChangingEvent.getNewFrame().getTime();
        Long exactTime = layerProducts.getDisplayTime(frameTime);
        if (exactTime == null) {
            return;
        }
        FrameData nextFrame = frameChangingEvent.getNextFrame();
        Long nextExactTime = nextFrame == null ? null : layerProducts.getDisplayTime(nextFrame.getTime());
        processNewFrameTime(frameTime, exactTime, nextExactTime);
    }

    /**
     * Hands what the map shows to the renderer, the tile manager and the tile requester, which downloads the tiles
     * for it.
     */
    public void onScreenUpdate(CameraChangedEvent cameraChangedEvent) {
        ScreenBounds screenBounds = cameraChangedEvent.getScreenBounds();
        renderer.update(screenBounds.getBounds(), screenBounds.getZoom());
        tileManager.updateScreenBounds(screenBounds);
        tileRequester.updateScreenBounds(screenBounds);
        eventBus.post(new LayerCameraChangedEvent(this, screenBounds));
    }

    /**
     * Takes in the info of one of the layer's products.
     */
    protected void processProduct(ProductInfo productInfo, ProductKey productKey) {
        layerProducts.updateProductInfo(productKey, productInfo);
        if (layerProducts.isPrimaryProduct(productKey)) {
            tileManager.setProductInfo(productInfo, layerProducts.getPrimaryType());
            productInfoRefresher.addProductInfo(productInfo);
        }
    }

    /**
     * Shows the data of the exact time for the display time.
     *
     * @param displayTime the time the map shows
     * @param exactTime the time of the layer's data that represents it
     */
    protected void processDisplayTime(long displayTime, long exactTime) {
        renderer.setCurrentTime(exactTime, displayTime);
        tileManager.setCurrentTime(exactTime, displayTime);
        tileManager.setLoadingTime(exactTime, displayTime);
        tileRequester.updateCurrentTime(exactTime, null);
    }

    /**
     * Loads the data of a new frame and of the frame after it.
     */
    protected void processNewFrameTime(long displayTime, long exactTime, @Nullable Long nextExactTime) {
        tileRequester.updateCurrentTime(exactTime, nextExactTime);
        tileManager.setLoadingTime(exactTime, displayTime);
    }

    private void showTime(long time) {
        Long exactTime = layerProducts.getDisplayTime(time);
        if (exactTime != null) {
            processDisplayTime(time, exactTime);
        }
    }
}
