package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * Posted by a layer when the information about its products changed.
 */
@Immutable
public class LayerProductInfoChangedEvent {
    private final Layer layer;
    private final Map<ProductIdentifier, ProductInfo> productInfo;

    public LayerProductInfoChangedEvent(Layer layer, Map<ProductIdentifier, ProductInfo> productInfo) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.productInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }

    public Map<ProductIdentifier, ProductInfo> getProductInfo() {
        return productInfo;
    }

    @Override
    public String toString() {
        return "LayerProductInfoChangedEvent{" + "layer=" + layer + ", " + "productInfo=" + productInfo + '}';
    }
}
