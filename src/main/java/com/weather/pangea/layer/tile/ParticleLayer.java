package com.weather.pangea.layer.tile;

import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.render.tile.ParticleSystemRenderer;

/**
 * A layer that is used to draw particle-based weather data on a map.
 *
 */
public class ParticleLayer<RendererT extends ParticleSystemRenderer> extends TileLayer<RendererT> {

    /**
     * Read from the builder once at construction and requested on every camera change.
     */
    private final LatLngBounds bounds;

    ParticleLayer(final ParticleLayerBuilder<RendererT> builder) {
        super(builder);
        bounds = builder.getLayerBounds();
    }

    @Override
    public void onScreenUpdate(final CameraChangedEvent cameraChangedEvent) {
        // keep the camera zoom level but always request the whole layer bounds
        final int mapZoomLevel = cameraChangedEvent.getScreenBounds().getZoom();
        // Only the rebuilt screen bounds pass through. Everything else on the incoming event is
        // left behind.
        super.onScreenUpdate(new CameraChangedEvent(new ScreenBounds(bounds, mapZoomLevel)));
    }
}
