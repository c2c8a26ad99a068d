package com.belronor.mapsdk.map;

/**
 * Hears that the map's camera has come to rest after a move.
 */
public interface OnWSIMapCameraIdleListener {
    void onCameraIdle();
}
