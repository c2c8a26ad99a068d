/*
 * Raster weather layer that links event-bus time, frame and camera events and product-info
 * refreshes to a native raster renderer through the animator state machine. Each time or frame
 * event updates the animator, which pushes times to the renderer. The layer then recomputes its
 * loading state from the animator and posts load and time events only when they change.
 * Product-info updates also drop renderer times that the product group no longer holds. Renderer
 * load callbacks are re-posted to the handler before they touch the animator.
 */
package com.weather.pangea.layer.raster;

import android.os.Handler;

import com.weather.pangea.animation.FrameData;
import com.weather.pangea.annotations.Beta;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.FrameChangingEvent;
import com.weather.pangea.event.LayerCameraChangedEvent;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerLoadingEvent;
import com.weather.pangea.event.LayerProductInfoChangedEvent;
import com.weather.pangea.event.LayerTimeChangeEvent;
import com.weather.pangea.event.LayerTimesChangedEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.layer.AbstractLayer;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.raster.NativeRasterRenderer;
import com.weather.pangea.render.raster.NativeRasterRendererListener;
import com.weather.pangea.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Layer for showing raster weather data.
 * <p>
 * RasterLayer objects can be obtained via {@link RasterLayerBuilder}.
 */
@Beta
@NotThreadSafe
public class RasterLayer extends AbstractLayer<NativeRasterRenderer> implements ProductInfoUpdatable, NativeRasterRendererListener {
    /**
     * Starts as loaded; refreshLoadingState changes it and posts an event only on a transition.
     */
    private LayerLoadingState loadingState = LayerLoadingState.LOADED;
    private final EventBus eventBus;
    private final ProductInfoRefresher productInfoRefresher;
    private final ProductTypeGroup productTypeGroup;
    private final ProductIdentifier productIdentifier;
    private final RasterLayerAnimator layerAnimator;
    private final Handler handler;

    RasterLayer(final RasterLayerBuilder builder) {
        super(builder.getId(), builder.getRenderer());
        this.eventBus = builder.getPangeaConfig().getEventBus();
        this.productInfoRefresher = builder.getProductInfoRefresher();
        this.productTypeGroup = builder.getProductTypeGroup();
        this.productIdentifier = builder.getProductIdentifier();
        this.layerAnimator = builder.getLayerAnimator();
        this.handler = builder.getHandler();
    }

    @Override
    public void register() {
        // Subscribes after the base registration and unsubscribes before the base unregistration,
        // so event handlers only run while the layer is registered.
        super.register();
        eventBus.register(this);
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
        super.unregister();
    }

    @Override
    public void resume() {
        super.resume();
        // The refresher resumes after the layer and pauses before it, mirroring register and
        // unregister.
        productInfoRefresher.resume();
    }

    @Override
    public void pause() {
        productInfoRefresher.pause();
        super.pause();
    }

    @Override
    public void updateProductInfo(Map<ProductIdentifier, ProductInfo> productInfos) {
        // Maps that hold no entry for this layer's product are ignored.
        ProductInfo productInfo = productInfos.get(productIdentifier);
        if (productInfo != null) {
            // Captured before the update so that a time change caused by new product info can be
            // detected and posted afterwards.
            final Long currentTime = getCurrentTime();
            renderer.setProductInfo(productInfo);
            productInfoRefresher.addProductInfo(productInfo);
            // Snapshots of the times before and after the group update are taken so the two can be
            // compared.
            Collection<ProductTime> beforeTimes = new ArrayList<>(productTypeGroup.getAllTimes());
            productTypeGroup.updateProductInfo(productIdentifier.getProductKey(), productInfo);
            Collection<ProductTime> newTimes = new ArrayList<>(productTypeGroup.getAllTimes());
            // Removes from the renderer each old request time that has no equal in the new list.
            // For example, old times A, B, C and new times B, C, D remove only A. The nested scan
            // costs old-count times new-count comparisons.
            for (ProductTime productTime : beforeTimes) {
                RequestTime requestTime = productTime.getRequestTime();
                boolean shouldRemove = true;
                for (ProductTime newProductTime : newTimes) {
                    if (newProductTime.getRequestTime().equals(requestTime)) {
                        shouldRemove = false;
                        break;
                    }
                }
                if (shouldRemove) {
                    renderer.removeTime(requestTime);
                }
            }
            // The animator refreshes its frames' request times and re-renders before the loading
            // state and current time are read again.
            layerAnimator.onProductInfoChange();
            refreshLoadingState();
            final Long newCurrentTime = getCurrentTime();
            if (!ObjectUtils.equalsWithNull(currentTime, newCurrentTime)) {
                eventBus.post(new LayerTimeChangeEvent(this, newCurrentTime));
            }
            // The times and product-info events are posted on every update for this product, even
            // when nothing changed.
            eventBus.post(new LayerTimesChangedEvent(this, productTypeGroup.getObservedValidTimes(), productTypeGroup.getFutureValidTimes()));
            eventBus.post(new LayerProductInfoChangedEvent(this, productInfos));
        }
    }

    private void notifyLoadStateChange(final LayerLoadingState loadingState) {
        // Only LOADED and LOADING post an event; any other value posts nothing.
        switch (loadingState) {
            case LOADED:
                eventBus.post(new LayerLoadedEvent(this));
                break;

            case LOADING:
                eventBus.post(new LayerLoadingEvent(this));
                break;

        }
    }

    @CheckForNull
    @Override
    public Long getCurrentTime() {
        // -1 is the value showTime sets when no frame can be shown, and it is reported here as
        // null.
        long time = renderer.getDisplayTime();
        return time == -1 ? null : time;
    }

    /**
     * Sticky, so on register the last camera event already posted is delivered at once, and the
     * renderer gets its bounds without waiting for the next camera move.
     */
    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onCameraChange(final CameraChangedEvent cameraChangedEvent) {
        ScreenBounds screenBounds = cameraChangedEvent.getScreenBounds();
        renderer.update(screenBounds.getBounds(), screenBounds.getZoom());
        eventBus.post(new LayerCameraChangedEvent(this, screenBounds));
    }

    /**
     * Also sticky, so a newly registered layer picks up the current time at once. The shown time
     * is read before and after the change, so the layer time event is posted only when it really
     * moves, including to or from null.
     */
    @Subscribe(
        sticky = true,
        threadMode = ThreadMode.MAIN
    )
    public void onTimeChange(final TimeChangedEvent timeChangedEvent) {
        final Long currentTime = getCurrentTime();
        layerAnimator.changeTime(timeChangedEvent.getTime());
        refreshLoadingState();
        final Long newTime = getCurrentTime();
        if (!ObjectUtils.equalsWithNull(currentTime, newTime)) {
            eventBus.post(new LayerTimeChangeEvent(this, newTime));
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onFrameChanging(final FrameChangingEvent frameChangingEvent) {
        final long newFrameTime = frameChangingEvent.getNewFrame().getTime();
        FrameData nextFrame = frameChangingEvent.getNextFrame();
        // A missing next frame is passed as null, so the animator has nothing to preload beyond
        // the new frame.
        final Long newNewFrameTime = nextFrame == null ? null : nextFrame.getTime();
        layerAnimator.onFrameChanging(newFrameTime, newNewFrameTime);
        refreshLoadingState();
    }

    @Override
    public void onLoadStateChange(RequestTime requestTime) {
        // The animator and loading-state update runs in a runnable posted to the handler, so it
        // runs on the handler's looper thread, not the thread the renderer called from.
        handler.post(() -> {
            layerAnimator.onLoadingChange();
            refreshLoadingState();
        });
    }

    @Override
    public void onTileError() {
        eventBus.post(new LayerFailureEvent(this, FailureType.TILE_RETRIEVAL));
    }

    private void refreshLoadingState() {
        // Reads the animator's state, which during a pending frame change reflects the incoming
        // frame.
        final LayerLoadingState newLoadingState = layerAnimator.isLoaded() ? LayerLoadingState.LOADED : LayerLoadingState.LOADING;

        if (loadingState != newLoadingState) {
            loadingState = newLoadingState;
            notifyLoadStateChange(newLoadingState);
        }
    }

    @Override
    public LayerLoadingState getLoadingState() {
        return loadingState;
    }

    @Override
    public Collection<ProductIdentifier> getProducts() {
        return Collections.singleton(productIdentifier);
    }

    @Override
    public boolean isAnimating() {
        return true;
    }
}
