package com.weather.pangea.layer;

/**
 * What a layer failed to do, as reported by {@link com.weather.pangea.event.LayerFailureEvent}.
 */
public enum FailureType {
    /** The information about the layer's products (times, levels of detail) could not be retrieved. */
    PRODUCT_INFO_RETRIEVAL,
    /** Tiles of the layer could not be retrieved. */
    TILE_RETRIEVAL
}
