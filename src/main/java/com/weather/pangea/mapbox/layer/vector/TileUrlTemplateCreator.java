package com.weather.pangea.mapbox.layer.vector;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.List;

/**
 * Makes the tile URL templates, with Mapbox's {z}, {x} and {y} tokens, of a product's vector tiles at times.
 */
public interface TileUrlTemplateCreator {
    /**
     * @return for each request time, the URL templates of one vector source
     */
    List<List<String>> getUrlTemplates(ProductInfo productInfo, Collection<RequestTime> requestTimes);
}
