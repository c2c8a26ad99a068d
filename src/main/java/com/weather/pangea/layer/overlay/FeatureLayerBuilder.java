package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;

import java.util.UUID;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Builds a {@link FeatureLayer} of features the app gives it.
 */
@NotThreadSafe
public class FeatureLayerBuilder extends AbstractFeatureLayerBuilder<FeatureLayerBuilder> {
    public FeatureLayerBuilder(PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    public FeatureLayer build() {
        validateBuildState();
        createDefaultValues();
        if (getLayerId() == null) {
            setLayerId("Feature-" + UUID.randomUUID());
        }
        FeatureLayer layer = new FeatureLayer(this);
        postBuildConfig(layer);
        return layer;
    }

    @Override
    protected FeatureLayerBuilder getThis() {
        return this;
    }
}
