package com.weather.pangea.render.image;

import com.weather.pangea.model.image.GeoImage;
import com.weather.pangea.render.Renderer;

import java.util.Collection;

/**
 * Draws images over their bounds, between a minimum and a maximum zoom.
 */
public interface GeoImageRenderer extends Renderer {
    void setMinimumZoom(int minimumZoom);

    void setMaximumZoom(int maximumZoom);

    /**
     * Replaces the images drawn.
     */
    void setGeoImages(Collection<GeoImage> geoImages);
}
