package com.belronor.wxlib.map.settings.features;

/**
 * A feature of the map, on or off by the configuration.
 */
public interface Feature {

    String getFeatureName();

    boolean isEnabled();
}
