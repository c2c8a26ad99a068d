/*
 * Owns the current animator state and swaps it for the one each transition returns, then renders
 * it, so every time or frame change reaches the renderer at once. It starts in an UnknownTimeState
 * built from the renderer and product group.
 */
package com.weather.pangea.layer.raster;

import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.render.raster.NativeRasterRenderer;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
class RasterLayerAnimator {
    private LayerAnimatorState state;

    RasterLayerAnimator(final NativeRasterRenderer renderer, final ProductTypeGroup productTypeGroup) {
        state = new UnknownTimeState(renderer, productTypeGroup);
    }

    void onLoadingChange() {
        // Load changes are passed on without rendering here; each state decides whether to
        // re-render.
        state.onLoadStateChange();
    }

    void onProductInfoChange() {
        // just show the current time now as it may have changed due to product info update
        state.updateDisplayTimes();
        state.render();
    }

    void changeTime(final long time) {
        state = state.changeTime(time);
        state.render();
    }

    void onFrameChanging(final long newFrameTime, @Nullable final Long nextNextFrameTime) {
        state = state.onFrameChanging(newFrameTime, nextNextFrameTime);
        state.render();
    }

    boolean isLoaded() {
        return state.isLoaded();
    }
}
