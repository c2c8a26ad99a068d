package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Posted by a layer when its observed and future times changed.
 */
@Immutable
public class LayerTimesChangedEvent {
    private final Layer layer;
    private final List<Long> observedTimes;
    private final List<Long> futureTimes;

    public LayerTimesChangedEvent(Layer layer, List<Long> observedTimes, List<Long> futureTimes) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.observedTimes = Preconditions.checkNotNull(observedTimes, "observedTimes cannot be null");
        this.futureTimes = Preconditions.checkNotNull(futureTimes, "futureTimes cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }

    public List<Long> getObservedTimes() {
        return observedTimes;
    }

    public List<Long> getFutureTimes() {
        return futureTimes;
    }

    @Override
    public String toString() {
        return "LayerTimesChangedEvent{" + "layer=" + layer + ", " + "observedTimes=" + observedTimes + ", " + "futureTimes=" + futureTimes + '}';
    }
}
