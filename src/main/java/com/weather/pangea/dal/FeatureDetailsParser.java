package com.weather.pangea.dal;

import java.util.Map;

/**
 * Reads the details of a feature from the body of a details response.
 */
public interface FeatureDetailsParser {
    Map<String, Object> parse(byte[] data) throws ValidationException;
}
