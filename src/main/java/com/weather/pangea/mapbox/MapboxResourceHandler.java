package com.weather.pangea.mapbox;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Adds to a map, and takes off it, what the style layers of a layer need besides their source, such as images.
 */
public interface MapboxResourceHandler {
    void createResources(MapboxMap map);

    void destroyResources(MapboxMap map);
}
