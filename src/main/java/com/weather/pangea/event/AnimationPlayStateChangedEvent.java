package com.weather.pangea.event;

import javax.annotation.concurrent.Immutable;

/**
 * Posted by the animator when it starts or stops playing.
 */
@Immutable
public class AnimationPlayStateChangedEvent {
    private final boolean playing;

    public AnimationPlayStateChangedEvent(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public String toString() {
        return "AnimationPlayStateChangedEvent{" + "playing=" + playing + '}';
    }
}
