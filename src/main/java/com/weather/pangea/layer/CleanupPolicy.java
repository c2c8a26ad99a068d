package com.weather.pangea.layer;

/**
 * How much of a layer's cached data to drop, e.g. when memory runs low.
 */
public enum CleanupPolicy {
    /** Drop the data outside the visible bounds. */
    REMOVE_OFFSCREEN,
    /** Drop the data of the times that are not shown. */
    REMOVE_NON_VISIBLE_TIMES,
    /** Drop the data of the levels of detail other than the current one. */
    REMOVE_NON_CURRENT_LOD,
    /** Drop all cached data. */
    REMOVE_ALL
}
