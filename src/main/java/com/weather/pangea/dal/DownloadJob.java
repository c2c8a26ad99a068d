package com.weather.pangea.dal;

import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A piece of download work run by the {@link DownloadManager}. Jobs run in the order of their priority (lower
 * first), then of their weight (lower first), then of their creation. A job made for a layer is dropped while
 * still queued when newer jobs for that layer are queued.
 */
@ThreadSafe
abstract class DownloadJob implements Comparable<DownloadJob>, Runnable {
    /** Getting product info, which everything else waits for. */
    static final int PRIORITY_PRODUCT_INFO = 0;
    /** Tiles on screen at the target level of detail. */
    static final int PRIORITY_TARGET_VISIBLE = 1;
    /** Tiles on screen at another level of detail. */
    static final int PRIORITY_OK_VISIBLE = 2;
    /** Tiles off screen at the target level of detail. */
    static final int PRIORITY_TARGET_OFFSCREEN = 3;
    /** Tiles off screen at another level of detail, only prefetched. */
    static final int PRIORITY_PREFETCH = 4;

    private static final AtomicLong SEQUENCE = new AtomicLong();

    @Nullable
    private final String layerId;
    private final int priority;
    private final int weight;
    private final long sequence = SEQUENCE.getAndIncrement();

    DownloadJob(@Nullable String layerId, int priority, int weight) {
        this.layerId = layerId;
        this.priority = priority;
        this.weight = weight;
    }

    boolean isForLayer(String layer) {
        return layer.equals(layerId);
    }

    @Override
    public int compareTo(DownloadJob other) {
        if (priority != other.priority) {
            return priority < other.priority ? -1 : 1;
        }
        if (weight != other.weight) {
            return weight < other.weight ? -1 : 1;
        }
        return Long.compare(sequence, other.sequence);
    }
}
