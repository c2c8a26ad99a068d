package com.weather.pangea.event;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;

import javax.annotation.concurrent.Immutable;

/**
 * Posted by a layer when it has taken on a camera change.
 */
@Immutable
public class LayerCameraChangedEvent {
    private final Layer layer;
    private final ScreenBounds screenBounds;

    public LayerCameraChangedEvent(Layer layer, ScreenBounds screenBounds) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }

    public ScreenBounds getScreenBounds() {
        return screenBounds;
    }

    @Override
    public String toString() {
        return "LayerCameraChangedEvent{" + "layer=" + layer + ", " + "screenBounds=" + screenBounds + '}';
    }
}
