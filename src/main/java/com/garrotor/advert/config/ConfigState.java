package com.garrotor.advert.config;

/**
 * The settings section of the configuration in use.
 */
public final class ConfigState {
    public static volatile String activeConfig;

    private ConfigState() {
    }
}
