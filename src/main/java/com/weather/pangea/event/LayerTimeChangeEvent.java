package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Posted by a layer when the time of the data it shows changed; the time is null when it shows none.
 */
@Immutable
public class LayerTimeChangeEvent {
    private final Layer layer;
    @Nullable
    private final Long time;

    public LayerTimeChangeEvent(Layer layer, @Nullable Long time) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.time = time;
    }

    public Layer getLayer() {
        return layer;
    }

    @Nullable
    public Long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "LayerTimeChangeEvent{" + "layer=" + layer + ", " + "time=" + time + '}';
    }
}
