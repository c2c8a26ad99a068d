package com.mapbox.mapboxsdk.style.sources;

import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for the Mapbox Android SDK, a map-rendering service: a plain stand-in that keeps camera, sources, layers and images so that the project's code runs; it draws nothing.
 */
public class TileSet {
    private final List<String> tiles;
    private float minZoom;
    private float maxZoom = 22;
    private Float[] bounds;

    public TileSet(String tilejson, String... tiles) {
        this.tiles = Arrays.asList(tiles);
    }

    public List<String> getTiles() {
        return tiles;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setBounds(Float... bounds) {
        this.bounds = bounds;
    }
}
