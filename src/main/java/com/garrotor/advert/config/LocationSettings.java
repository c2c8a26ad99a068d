package com.garrotor.advert.config;

/**
 * Location section of the SDK configuration.
 */
public final class LocationSettings extends LocationSettings2 {
    LocationSettings(String config) {
        super(config);
    }

    @Override
    int defaultForegroundInterval() {
        return 60 * 1000;
    }
}
