package com.weather.pangea.mapbox;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * A part of a {@link LayerGroup}: a style layer or a group of them.
 */
public interface LayerGroupNode {
    void addToMap(MapboxMap map);

    void removeFromMap(MapboxMap map);

    void setVisible(boolean visible);
}
