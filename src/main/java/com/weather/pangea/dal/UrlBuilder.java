package com.weather.pangea.dal;

import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Builds the URLs of a data server: the URL of the product info and templates for the URLs of the tiles, the
 * tile coverage and the feature details of a product.
 */
@ThreadSafe
public interface UrlBuilder {

    /**
     * @return a builder for the URLs of the product's tiles
     */
    TemplatedUrlBuilder buildTemplatedDataUrl(ProductInfo productInfo);

    /**
     * @return a builder for the URLs of the product's tile coverage, null if the server has none
     */
    @CheckForNull
    TemplatedUrlBuilder buildTemplatedCoverageUrl(ProductInfo productInfo);

    /**
     * @return a builder for the URLs of the product's feature details, null if the server has none
     */
    @CheckForNull
    TemplatedUrlBuilder buildTemplatedDetailsUrl(ProductInfo productInfo);

    /**
     * @param productIdentifiers the products to get the info of
     * @param refresh true to get the latest info rather than a copy cached on the way
     * @return the URL of the info of the products
     */
    String buildProductInfoUrl(Iterable<? extends ProductIdentifier> productIdentifiers, boolean refresh);
}
