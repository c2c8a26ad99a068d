package com.weather.pangea.layer.image;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Builds a {@link GeoImageLayer}.
 */
@NotThreadSafe
public class GeoImageLayerBuilder extends AbstractGeoImageLayerBuilder<GeoImageLayerBuilder> {
    public GeoImageLayerBuilder(PangeaConfig pangeaConfig) {
        Preconditions.checkNotNull(pangeaConfig, "pangeaConfig cannot be null");
    }

    public GeoImageLayer build() {
        validateBuildState();
        createDefaultValues();
        return new GeoImageLayer(this);
    }

    @Override
    protected GeoImageLayerBuilder getThis() {
        return this;
    }
}
