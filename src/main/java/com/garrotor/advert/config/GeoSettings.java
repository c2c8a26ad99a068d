package com.garrotor.advert.config;

/**
 * Configuration section that the SDK keeps without settings of its own read here.
 */
public final class GeoSettings extends Setting {
    GeoSettings(String config) {
        super(config);
    }
}
