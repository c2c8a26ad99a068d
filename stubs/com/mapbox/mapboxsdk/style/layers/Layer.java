package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the Mapbox Android SDK, a map-rendering service: a plain stand-in that keeps camera, sources, layers and images so that the project's code runs; it draws nothing.
 */
public abstract class Layer {
    private final String id;
    private final String sourceId;
    private final Map<String, PropertyValue<?>> properties = new HashMap<>();
    private float minZoom;
    private float maxZoom = 24;

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }
}
