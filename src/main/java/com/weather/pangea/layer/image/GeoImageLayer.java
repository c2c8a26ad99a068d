package com.weather.pangea.layer.image;

import com.weather.pangea.model.image.GeoImage;
import com.weather.pangea.layer.AbstractLayer;
import com.weather.pangea.render.image.GeoImageRenderer;

import java.util.Collection;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A layer of images the app gives it.
 */
@NotThreadSafe
public class GeoImageLayer extends AbstractLayer<GeoImageRenderer> {
    GeoImageLayer(GeoImageLayerBuilder builder) {
        super(builder.getLayerId(), builder.getRenderer());
    }

    public void setGeoImages(Collection<GeoImage> geoImages) {
        renderer.setGeoImages(geoImages);
    }
}
