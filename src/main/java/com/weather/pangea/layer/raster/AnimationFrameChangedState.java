/*
 * Holds the animator after a frame change has settled: one frame is shown, and the frame after it
 * is preloaded once the shown frame is ready. A new frame change hands the shown frame to the
 * pending state; a direct time change drops to a single non-animating frame.
 */
package com.weather.pangea.layer.raster;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.render.raster.NativeRasterRenderer;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
class AnimationFrameChangedState extends LayerAnimatorState {
    private final TimeFrame currentTime;
    private final TimeFrame nextFrameTime;

    AnimationFrameChangedState(final TimeFrame currentTime,
                               final TimeFrame nextFrameTime,
                               final NativeRasterRenderer renderer,
                               final ProductTypeGroup productTypeGroup) {
        super(renderer, productTypeGroup);
        this.currentTime = Preconditions.checkNotNull(currentTime, "currentTime cannot be null");
        this.nextFrameTime = Preconditions.checkNotNull(nextFrameTime, "nextFrameTime cannot be null");
    }

    @Override
    public boolean isLoaded() {
        return currentTime.isLoaded();
    }

    @Override
    public LayerAnimatorState changeTime(final long time) {
        return new NonAnimatingState(createAnimationTime(time), renderer, productTypeGroup);
    }

    @Override
    public LayerAnimatorState onFrameChanging(final long newFrameTime, @Nullable final Long nextNextFrameTime) {
        // The shown frame stays current while the new frames wait to load.
        return new AnimationFrameChangePendingState(currentTime,
                createAnimationTime(newFrameTime), nextNextFrameTime == null ? null :
                createAnimationTime(nextNextFrameTime), renderer, productTypeGroup);
    }

    @Override
    public void onLoadStateChange() {
        // Re-rendering on each load change starts the preload of the following frame as soon as
        // the current one finishes loading.
        render();
    }

    @Override
    public void updateDisplayTimes() {
        currentTime.updateRequestTime();
        nextFrameTime.updateRequestTime();
    }

    @Override
    public void render() {
        // The following frame goes to the renderer only after the current one has loaded, so the
        // current frame loads first; until then the second time is null.
        TimeFrame frame = this.isLoaded() ? nextFrameTime : null;
        showTime(currentTime, frame);
    }
}
