/*
 * Builds an OverlayLayer from the settings held by the base builder, validating them first and,
 * when no layer id was set, assigning one made of "Overlay-" and a random UUID.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;

import java.util.UUID;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Builder for {@link OverlayLayer}.
 */
@NotThreadSafe
public class OverlayLayerBuilder extends AbstractOverlayRenderedLayerBuilder<OverlayLayerBuilder> {

	public OverlayLayerBuilder(PangeaConfig pangeaConfig) {
		super(pangeaConfig);
	}

	public OverlayLayer build() {
		validateBuildState();
		if (getLayerId() == null) {
			setLayerId("Overlay-" + UUID.randomUUID());
		}
		return new OverlayLayer(this);
	}

	@Override
	protected OverlayLayerBuilder getThis() {
		return this;
	}
}
