package com.mapbox.mapboxsdk.style.layers;

/*
 * Stand-in for the Mapbox Android SDK, a map-rendering service: a plain stand-in that keeps camera, sources, layers and images so that the project's code runs; it draws nothing.
 */
public final class Property {
    public static final String VISIBLE = "visible";
    public static final String NONE = "none";

    private Property() {
    }
}
