package com.elvitor.android.weather.utils;

/**
 * Constants of the application.
 */
public class Statics {

    /** Shown in place of a value that is not available. */
    public static final String NO_DATA = "N/A";

}
