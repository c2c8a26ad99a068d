package com.belronor.android.framework.ui.utils;

/**
 * The kinds of server activity the application shows an indicator for.
 */
public enum ServerActivityObject {
    WEATHER_DATA
}
