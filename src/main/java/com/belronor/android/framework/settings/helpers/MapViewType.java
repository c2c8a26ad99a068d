package com.belronor.android.framework.settings.helpers;

/**
 * Base map types
 */
public enum MapViewType {

    /**
     * Street map.
     */
    MAP,

    /**
     * Satellite images.
     */
    SATELLITE,

    /**
     * Satellite images with streets.
     */
    HYBRID;

    /**
     * Get the map type from text label, HYBRID for an unknown label
     */
    public static MapViewType getTypeFromString(String mapTypeLabel) {
        if ("Map".equalsIgnoreCase(mapTypeLabel)) {
            return MAP;
        } else if ("Satellite".equalsIgnoreCase(mapTypeLabel)) {
            return SATELLITE;
        } else {
            return HYBRID;
        }
    }
}
