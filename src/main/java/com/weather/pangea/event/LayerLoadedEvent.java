package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;

import javax.annotation.concurrent.Immutable;

/**
 * Posted by a layer when it has the data it needs to show.
 */
@Immutable
public class LayerLoadedEvent {
    private final Layer layer;

    public LayerLoadedEvent(Layer layer) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }

    @Override
    public String toString() {
        return "LayerLoadedEvent{" + "layer=" + layer + '}';
    }
}
