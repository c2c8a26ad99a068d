package com.weather.pangea.layer.internal;

import android.os.Handler;
import android.support.annotation.RestrictTo;

import com.weather.pangea.model.tile.ProductInfo;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Runs a layer's {@link ProductInfoRefreshTask} on the main thread's handler: at once when the layer is resumed, then
 * again and again while it is resumed. The delay is the refresh rate given, or else the shortest refresh time of the
 * layer's products, learnt from the product info handed in. After a failed refresh it retries sooner.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@NotThreadSafe
public class ProductInfoRefresher {
    static final long DEFAULT_REFRESH_RATE = TimeUnit.MINUTES.toMillis(5);
    static final long FAILED_RETRY_DELAY = TimeUnit.SECONDS.toMillis(30);

    private final Handler handler;
    @Nullable
    private final Long refreshRate;
    @Nullable
    private Runnable refreshTask;
    private long productRefreshTime = Long.MAX_VALUE;
    private boolean resumed;

    private final Runnable scheduledRefresh = new Runnable() {
        @Override
        public void run() {
            runTask();
            handler.postDelayed(this, getRefreshDelay());
        }
    };

    public ProductInfoRefresher(Handler handler, @Nullable Long refreshRate) {
        this.handler = handler;
        this.refreshRate = refreshRate;
    }

    public void setRefreshTask(Runnable refreshTask) {
        this.refreshTask = refreshTask;
    }

    /**
     * Learns the refresh time of a product from its info.
     */
    public void addProductInfo(ProductInfo productInfo) {
        long refreshTime = productInfo.getMetaData().getRefreshTimeMs();
        if (refreshTime > 0) {
            productRefreshTime = Math.min(productRefreshTime, refreshTime);
        }
    }

    /**
     * Refreshes now and then keeps refreshing.
     */
    public void resume() {
        if (!resumed) {
            resumed = true;
            handler.post(scheduledRefresh);
        }
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(scheduledRefresh);
    }

    /**
     * Refreshes now; the next refresh comes a whole delay later.
     */
    public void refresh() {
        handler.removeCallbacks(scheduledRefresh);
        if (resumed) {
            handler.post(scheduledRefresh);
        } else {
            runTask();
        }
    }

    /**
     * Retries sooner than the refresh delay.
     */
    public void markRefreshFailed() {
        if (resumed) {
            handler.removeCallbacks(scheduledRefresh);
            handler.postDelayed(scheduledRefresh, Math.min(FAILED_RETRY_DELAY, getRefreshDelay()));
        }
    }

    long getRefreshDelay() {
        if (refreshRate != null) {
            return refreshRate;
        }
        return productRefreshTime == Long.MAX_VALUE ? DEFAULT_REFRESH_RATE : productRefreshTime;
    }

    private void runTask() {
        if (refreshTask != null) {
            refreshTask.run();
        }
    }
}
