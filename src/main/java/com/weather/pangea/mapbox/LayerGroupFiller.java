package com.weather.pangea.mapbox;

import com.mapbox.mapboxsdk.style.layers.Layer;

import java.util.List;

/**
 * Makes the Mapbox style layers that draw a vector source, e.g. a line layer for the source's fronts.
 */
public interface LayerGroupFiller {
    /**
     * @return the layers, bottom-most first, each with a new id and drawing the source between the zoom levels
     */
    List<Layer> createLayers(String sourceId, int minimumZoom, int maximumZoom);
}
