package com.weather.pangea.model.overlay;

/**
 * Enumeration of scaling features.
 */
public enum ScaleType {

    /**
     * No scaling at all.
     */
    NONE,

    /**
     * Scale the width.
     */
    BY_WIDTH,

    /**
     * Scale the height.
     */
    BY_HEIGHT,

    /**
     * Scale width and height.
     */
    BY_WIDTH_HEIGHT;
}
