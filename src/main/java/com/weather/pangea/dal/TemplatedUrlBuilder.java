package com.weather.pangea.dal;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.tile.ProductInfo;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Fills a URL template of one product with the values of one request.
 */
@NotThreadSafe
public interface TemplatedUrlBuilder {

    TemplatedUrlBuilder setTile(Tile tile);

    /**
     * Adds the data URL of another product to be requested together with this one.
     */
    TemplatedUrlBuilder addTemplatedDataUrl(ProductInfo productInfo);

    TemplatedUrlBuilder setRequestTime(RequestTime requestTime);

    /**
     * Sets the id of the item asked for, e.g. a feature whose details are wanted.
     */
    TemplatedUrlBuilder setId(String id);

    TemplatedUrlBuilder setParameter(String name, String value);

    String build();
}
