package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.Layer;

import javax.annotation.concurrent.Immutable;

/**
 * Posted by a layer when it failed to get its data.
 */
@Immutable
public class LayerFailureEvent {
    private final Layer layer;
    private final FailureType failureType;

    public LayerFailureEvent(Layer layer, FailureType failureType) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.failureType = Preconditions.checkNotNull(failureType, "failureType cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }

    public FailureType getFailureType() {
        return failureType;
    }

    @Override
    public String toString() {
        return "LayerFailureEvent{" + "layer=" + layer + ", " + "failureType=" + failureType + '}';
    }
}
