package com.weather.pangea.dal;

import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;

import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Turns a server's product info document into the info of products.
 */
@ThreadSafe
public interface ProductInfoParser {

    /**
     * @param data the document
     * @param products the products wanted, each with the meta data to use for it or null to read the meta data
     *                 from the document
     * @return the info of each product wanted
     * @throws ValidationException if the document is not valid or lacks a product
     */
    Map<ProductIdentifier, ProductInfo> parse(String data, Map<ProductIdentifier, ProductMetaData> products)
            throws ValidationException;
}
