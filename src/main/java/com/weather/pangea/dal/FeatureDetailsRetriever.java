package com.weather.pangea.dal;

import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductInfo;

import java.io.IOException;
import java.util.Map;

/**
 * Fetches the details of a feature: properties its tile did not carry.
 */
public interface FeatureDetailsRetriever {
    Map<String, Object> fetch(Feature feature, ProductInfo productInfo) throws IOException, ValidationException;
}
