package com.weather.pangea.mapbox;

/**
 * A renderer that draws with Mapbox style layers; the map host attaches its group to the map.
 */
public interface LayerGroupHolder {
    LayerGroup getLayerGroup();

    /**
     * Adds the renderer's sources, layers and resources to the map again, after the map lost them with its style.
     */
    void reset();
}
