package com.garrotor.advert.config;

/**
 * Configuration section that the SDK keeps without settings of its own read here.
 */
public final class ConnectionSettings extends Setting {
    ConnectionSettings(String config) {
        super(config);
    }
}
