package com.weather.pangea.layer;

import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Map;

/**
 * Something, usually a layer, that is handed the product info refreshed for its products.
 */
public interface ProductInfoUpdatable {

    /**
     * Called on the main thread with the newest info of the products.
     */
    void updateProductInfo(Map<ProductIdentifier, ProductInfo> productInfos);
}
