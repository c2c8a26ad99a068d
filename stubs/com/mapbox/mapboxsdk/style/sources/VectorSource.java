package com.mapbox.mapboxsdk.style.sources;

/*
 * Stand-in for the Mapbox Android SDK, a map-rendering service: a plain stand-in that keeps camera, sources, layers and images so that the project's code runs; it draws nothing.
 */
public class VectorSource extends Source {
    private final TileSet tileSet;

    public VectorSource(String id, TileSet tileSet) {
        super(id);
        this.tileSet = tileSet;
    }

    public TileSet getTileSet() {
        return tileSet;
    }
}
