package com.weather.pangea.layer;

/**
 * Whether a layer still waits for the data it needs to show.
 */
public enum LayerLoadingState {
    LOADING,
    LOADED
}
