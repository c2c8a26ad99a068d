package com.weather.pangea.layer;

import com.weather.pangea.model.tile.ProductIdentifier;

import java.util.Collection;

/**
 * A layer of the map. Each layer has an id that is unique among the layers of a map.
 */
public interface Layer {

    String getId();

    /**
     * @return the products the layer shows, empty for a layer not backed by products
     */
    Collection<ProductIdentifier> getProducts();
}
