package com.weather.pangea.render;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;

/**
 * Draws a layer. The map host initializes it with the map's config before the layer is registered; the layer tells it
 * what the map shows.
 */
public interface Renderer {

    /**
     * Creates what the renderer needs to draw, e.g. its graphics.
     */
    void initialize(PangeaConfig config);

    /**
     * @param bounds the bounds the map shows
     * @param zoom the zoom level of the map
     */
    void update(LatLngBounds bounds, int zoom);

    void destroy();

    void onZoomBegin();

    void onZoomEnd();

    /**
     * Shows what the renderer draws. A renderer that cannot be hidden keeps this default.
     */
    default void show() {
        // always shown
    }

    default void hide() {
        // always shown
    }

    default boolean isVisible() {
        return true;
    }
}
