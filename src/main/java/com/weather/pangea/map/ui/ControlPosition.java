package com.weather.pangea.map.ui;

/**
 * Where on the map a control shows.
 */
public enum ControlPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
