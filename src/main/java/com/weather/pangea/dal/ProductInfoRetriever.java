package com.weather.pangea.dal;

import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Gets the info of products, e.g. from a server.
 */
@ThreadSafe
public interface ProductInfoRetriever {

    /**
     * @return the info of each product
     * @throws IOException if the info could not be fetched
     * @throws ValidationException if the info fetched is not valid or lacks a product
     */
    Map<ProductIdentifier, ProductInfo> fetch(Collection<ProductIdentifier> products)
            throws IOException, ValidationException;
}
