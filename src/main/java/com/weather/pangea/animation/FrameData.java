package com.weather.pangea.animation;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A frame of the animation: the time the map shows in that frame.
 */
@Immutable
public class FrameData {
    private final long time;

    public FrameData(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return this == o || o instanceof FrameData && ((FrameData) o).time == time;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(time);
    }

    @Override
    public String toString() {
        return "FrameData{time=" + time + '}';
    }
}
