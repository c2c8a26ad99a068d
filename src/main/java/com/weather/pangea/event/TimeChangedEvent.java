package com.weather.pangea.event;

import javax.annotation.concurrent.Immutable;

/**
 * Posted by the animator when the time shown on the map changed.
 */
@Immutable
public class TimeChangedEvent {
    private final long time;
    private final boolean fromTick;

    public TimeChangedEvent(long time, boolean fromTick) {
        this.time = time;
        this.fromTick = fromTick;
    }

    public long getTime() {
        return time;
    }

    public boolean isFromTick() {
        return fromTick;
    }

    @Override
    public String toString() {
        return "TimeChangedEvent{" + "time=" + time + ", " + "fromTick=" + fromTick + '}';
    }
}
