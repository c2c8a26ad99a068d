/*
 * Pairs an animation time with the product request time the group maps it to, or none, and answers
 * whether that frame can be shown and has loaded. The request time is looked up on creation and
 * again on each updateRequestTime, so a frame follows product-info updates only when its state
 * refreshes it.
 */
package com.weather.pangea.layer.raster;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.TimeRange;
import com.weather.pangea.render.raster.NativeRasterRenderer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
class TimeFrame {
    private final long animationTime;
    @Nullable
    private RequestTime requestTime; // May be null, which means there is no frame for this animation time
    private final NativeRasterRenderer renderer;
    private final ProductTypeGroup productTypeGroup;

    TimeFrame(final long animationTime, final NativeRasterRenderer renderer, final ProductTypeGroup productTypeGroup) {
        this.animationTime = Preconditions.checkNotNull(animationTime, "animationTime cannot be null");
        this.renderer = Preconditions.checkNotNull(renderer, "renderer cannot be null");
        this.productTypeGroup = Preconditions.checkNotNull(productTypeGroup, "productTypeGroup cannot be null");
        // updateRequestTime is final, so calling it from the constructor always runs this body.
        updateRequestTime();
    }

    final void updateRequestTime() {
        ProductTime productTime = productTypeGroup.getProductTime(getAnimationTime());
        // If there is no product time for the animation time, the frame has nothing to display.
        requestTime = productTime == null ? null : productTime.getRequestTime();
    }

    /**
     * @return the end time (or instantaneous time if there is no end), of the date range provided by this product
     */
    long getDisplayTime() {
        // Callers must check getRequestTime first, as showTime does.
        Preconditions.checkState(getRequestTime() != null, "Cannot get a display time for animation that cannot be displayed");
        TimeRange timeRange = getRequestTime().getTimeRange();
        // For a request time whose range ends at time E, the display time is E; without a range,
        // it is the request's own time.
        return timeRange == null ? getRequestTime().getTime() : timeRange.getEnd();
    }

    boolean isLoaded() {
        // A frame with nothing to show counts as loaded, so it never holds the layer in the
        // loading state.
        return getRequestTime() == null || renderer.isTimeLoaded(getRequestTime());
    }

    long getAnimationTime() {
        return animationTime;
    }

    @CheckForNull
    RequestTime getRequestTime() {
        return requestTime;
    }

    @Override
    public String toString() {
        return "TimeFrame{" +
                "animationTime=" + animationTime +
                ", requestTime=" + requestTime +
                '}';
    }
}
