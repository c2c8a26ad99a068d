/*
 * Holds the animator while a frame change waits for the new frame to load. The frame already on
 * screen stays shown while the incoming frame is requested alongside it. A later changeTime
 * settles the transition, and a further frame change before then only swaps the pending frames.
 */
package com.weather.pangea.layer.raster;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.render.raster.NativeRasterRenderer;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
class AnimationFrameChangePendingState extends LayerAnimatorState {
    @Nullable
    private final TimeFrame currentTime;
    private TimeFrame loadFrameTime;
    @Nullable
    private TimeFrame nextFrameTime;

    AnimationFrameChangePendingState(@Nullable final TimeFrame currentTime,
                                     final TimeFrame newTime,
                                     @Nullable final TimeFrame nextFrameTime,
                                     final NativeRasterRenderer renderer,
                                     final ProductTypeGroup productTypeGroup) {
        super(renderer, productTypeGroup);
        this.currentTime = currentTime;
        this.loadFrameTime = Preconditions.checkNotNull(newTime, "newFrameTime cannot be null");
        this.nextFrameTime = nextFrameTime;
    }

    @Override
    public boolean isLoaded() {
        // Reports on the pending frame, not the displayed one, so the layer reads as loading until
        // the incoming frame is ready.
        return loadFrameTime.isLoaded();
    }

    @Override
    public LayerAnimatorState changeTime(final long time) {
        // If the requested time is the pending frame's, that frame becomes current: with a
        // following frame known it moves to the changed state, which can preload it, otherwise to
        // a plain non-animating state. Any other time abandons the animation and shows that time
        // alone.
        boolean inCurrentFrame = time == loadFrameTime.getAnimationTime();
        return inCurrentFrame ?
                (nextFrameTime == null ? new NonAnimatingState(loadFrameTime, renderer, productTypeGroup) :
                        new AnimationFrameChangedState(loadFrameTime, nextFrameTime, renderer, productTypeGroup)) :
                new NonAnimatingState(createAnimationTime(time), renderer, productTypeGroup);
    }

    @Override
    public LayerAnimatorState onFrameChanging(final long newFrameTime, @Nullable final Long nextNextFrameTime) {
        // Repeated frame changes before settling replace the pending and following frames in
        // place. The displayed frame is kept, so the screen doesn't jump to an unloaded frame.
        loadFrameTime = createAnimationTime(newFrameTime);
        nextFrameTime = nextNextFrameTime == null ? null : createAnimationTime(nextNextFrameTime);
        return this;
    }

    @Override
    public void updateDisplayTimes() {
        // The displayed and following frames may be null; the pending frame never is, as the
        // constructor checks it.
        if (currentTime != null) currentTime.updateRequestTime();
        if (nextFrameTime != null) nextFrameTime.updateRequestTime();
        loadFrameTime.updateRequestTime();
    }

    @Override
    public void render() {
        // Keeps the displayed frame current and passes the pending frame as the second time, so
        // the renderer loads it while the old frame is still shown.
        showTime(currentTime, loadFrameTime);
    }

    /**
     * Load changes don't re-render here; the screen stays on the displayed frame until changeTime
     * moves out of this state.
     */
    @Override
    public void onLoadStateChange() {
    }
}
