package com.weather.pangea.layer.raster;

import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.render.raster.NativeRasterRenderer;

import javax.annotation.Nullable;

/**
 * The initial state of the layer animator is unknown where the animator does not know what
 * state it is in. It will transition directly to another state after the first
 * call to either {@link #changeTime(long)} or {@link #onFrameChanging(long, Long)}.
 */
class UnknownTimeState extends LayerAnimatorState {

    UnknownTimeState(NativeRasterRenderer renderer, ProductTypeGroup productTypeGroup) {
        super(renderer, productTypeGroup);
    }

    @Override
    public LayerAnimatorState changeTime(long newValidTime) {
        // Setting a time before any animation frame has changed means the layer shows a single
        // static frame.
        return new NonAnimatingState(createAnimationTime(newValidTime), renderer, productTypeGroup);
    }

    @Override
    public LayerAnimatorState onFrameChanging(long endValidTime, @Nullable Long endNextValidTime) {
        // There is no earlier frame to animate from, so the starting time is null. A null next
        // time stays null.
        return new AnimationFrameChangePendingState(
                null,
                createAnimationTime(endValidTime),
                endNextValidTime == null ? null : createAnimationTime(endNextValidTime),
                renderer,
                productTypeGroup);
    }

    @Override
    public boolean isLoaded() {
        // no loaded times so nothing to render
        return true;
    }

    @Override
    public void render() {
        // There are no model times so there is nothing to render
    }

    @Override
    public void updateDisplayTimes() {
        // no animation times available so nothing to change
    }
}
