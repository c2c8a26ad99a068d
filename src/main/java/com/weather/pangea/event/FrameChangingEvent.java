package com.weather.pangea.event;

import com.weather.pangea.animation.FrameData;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Posted by the animator before it moves to a new frame, so that layers can load the frame and the one after it.
 */
@Immutable
public class FrameChangingEvent {
    private final FrameData newFrame;
    @Nullable
    private final FrameData nextFrame;

    public FrameChangingEvent(FrameData newFrame, @Nullable FrameData nextFrame) {
        this.newFrame = Preconditions.checkNotNull(newFrame, "newFrame cannot be null");
        this.nextFrame = nextFrame;
    }

    public FrameData getNewFrame() {
        return newFrame;
    }

    /**
     * @return the frame after the new one, null if there is none
     */
    @CheckForNull
    public FrameData getNextFrame() {
        return nextFrame;
    }

    @Override
    public String toString() {
        return "FrameChangingEvent{" + "newFrame=" + newFrame + ", nextFrame=" + nextFrame + '}';
    }
}
