package com.weather.pangea.mapbox.layer.vector;

import javax.annotation.concurrent.NotThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * Creates a vector tile layer that fetches its vectors from a specific url. Layers created by this class are not
 * animatable.
 */
@NotThreadSafe
public class VectorTileLayer extends AbstractVectorTileLayer {
    /**
     * The builder has already applied levels of detail, bounds and the url template to the
     * renderer. This constructor only checks that an id and a renderer exist.
     */
    VectorTileLayer(final VectorTileLayerBuilder layerBuilder) {
        super(checkNotNull(layerBuilder.getLayerId(), "layer must have an id."),
              checkNotNull(layerBuilder.getRenderer(), "renderer cannot be null."),
              layerBuilder.isClickable());
    }
}
