/*
 * Base for the animator's states, each holding the renderer and product group and building frames
 * from them. Transition methods return the state to use next, which may be the same object.
 * showTime is the shared way for states to push a current frame and an optional second frame to
 * the renderer.
 */
package com.weather.pangea.layer.raster;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.render.raster.NativeRasterRenderer;

import javax.annotation.Nullable;

abstract class LayerAnimatorState {
    protected final NativeRasterRenderer renderer;
    protected final ProductTypeGroup productTypeGroup;

    LayerAnimatorState(final NativeRasterRenderer renderer,
                       final ProductTypeGroup productTypeGroup) {
        this.renderer = Preconditions.checkNotNull(renderer, "renderer cannot be null");
        this.productTypeGroup = Preconditions.checkNotNull(productTypeGroup, "productTypeGroup cannot be null");
    }

    protected TimeFrame createAnimationTime(final long time) {
        return new TimeFrame(time, renderer, productTypeGroup);
    }

    protected void showTime(final @Nullable TimeFrame currentTime, final @Nullable TimeFrame nextFrameTime) {
        // A frame with no request time has no display time, since getDisplayTime would fail its
        // check. In that case the renderer gets -1 for both values, and the layer's getCurrentTime
        // reads that back as no current time.
        if (currentTime == null || currentTime.getRequestTime() == null) {
            renderer.setCurrentTime(-1, -1);
        } else {
            renderer.setCurrentTime(currentTime.getDisplayTime(), currentTime.getAnimationTime());
        }
        // Either time may be null, meaning no frame is shown or no second frame is loaded.
        renderer.setTimes(currentTime == null ? null : currentTime.getRequestTime(), nextFrameTime == null ? null : nextFrameTime.getRequestTime());
    }

    abstract boolean isLoaded();

    abstract LayerAnimatorState changeTime(final long time);

    abstract LayerAnimatorState onFrameChanging(final long newFrameTime, @Nullable final Long nextNextFrameTime);

    /**
     * The default does nothing; states that must react when frames finish loading override it.
     */
    void onLoadStateChange() {
        // to be optionally implemented by subclass
    }

    abstract void updateDisplayTimes();

    abstract void render();
}
