package com.weather.pangea.event;

import javax.annotation.concurrent.Immutable;

/**
 * Posted by the animator when an animation starts.
 */
@Immutable
public class AnimationStartedEvent {
    public AnimationStartedEvent() {
    }

    @Override
    public String toString() {
        return "AnimationStartedEvent{" + '}';
    }
}
