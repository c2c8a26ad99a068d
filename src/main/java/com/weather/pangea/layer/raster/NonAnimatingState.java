/*
 * Holds the animator when a single frame is shown and no frame change is under way; a direct time
 * change from any state ends here. A frame change moves to the pending state with this frame kept
 * on screen.
 */
package com.weather.pangea.layer.raster;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.render.raster.NativeRasterRenderer;

import javax.annotation.Nullable;

class NonAnimatingState extends LayerAnimatorState {
    private TimeFrame currentTime;

    NonAnimatingState(final TimeFrame fromState,
                      final NativeRasterRenderer renderer,
                      final ProductTypeGroup productTypeGroup) {
        super(renderer, productTypeGroup);
        this.currentTime = Preconditions.checkNotNull(fromState, "currentTime cannot be null");
    }

    @Override
    public boolean isLoaded() {
        return currentTime.isLoaded();
    }

    @Override
    public LayerAnimatorState changeTime(final long time) {
        // A new time just replaces the frame and keeps this state; the animator renders it right
        // after.
        currentTime =  createAnimationTime(time);
        return this;
    }

    @Override
    public LayerAnimatorState onFrameChanging(final long newFrameTime, @Nullable final Long nextNextFrameTime) {
        return new AnimationFrameChangePendingState(currentTime, createAnimationTime(newFrameTime),
                nextNextFrameTime == null ? null : createAnimationTime(nextNextFrameTime), renderer, productTypeGroup);
    }

    @Override
    public void updateDisplayTimes() {
        currentTime.updateRequestTime();
    }

    @Override
    public void render() {
        // There is no second frame, so nothing is preloaded.
        showTime(currentTime, null);
    }
}
