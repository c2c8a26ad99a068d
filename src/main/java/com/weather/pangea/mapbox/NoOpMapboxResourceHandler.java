package com.weather.pangea.mapbox;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import javax.annotation.concurrent.Immutable;

/**
 * For style layers that need nothing but their source.
 */
@Immutable
public class NoOpMapboxResourceHandler implements MapboxResourceHandler {
    @Override
    public void createResources(MapboxMap map) {
        // Nothing needed
    }

    @Override
    public void destroyResources(MapboxMap map) {
        // Nothing created
    }
}
