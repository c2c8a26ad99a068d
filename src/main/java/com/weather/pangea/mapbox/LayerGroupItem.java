package com.weather.pangea.mapbox;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A Mapbox style layer in a {@link LayerGroup}.
 */
@NotThreadSafe
public class LayerGroupItem implements LayerGroupNode {
    private final Layer layer;

    public LayerGroupItem(Layer layer) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }

    @Override
    public void addToMap(MapboxMap map) {
        map.addLayer(layer);
    }

    @Override
    public void removeFromMap(MapboxMap map) {
        map.removeLayer(layer.getId());
    }

    @Override
    public void setVisible(boolean visible) {
        layer.setProperties(PropertyFactory.visibility(visible ? Property.VISIBLE : Property.NONE));
    }
}
