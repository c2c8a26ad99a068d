package com.weather.pangea.event;

import javax.annotation.concurrent.Immutable;

/**
 * Posted by the animator when an animation stops.
 */
@Immutable
public class AnimationStoppedEvent {
    public AnimationStoppedEvent() {
    }

    @Override
    public String toString() {
        return "AnimationStoppedEvent{" + '}';
    }
}
