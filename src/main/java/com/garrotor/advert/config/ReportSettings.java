package com.garrotor.advert.config;

/**
 * Configuration section that the SDK keeps without settings of its own read here.
 */
public final class ReportSettings extends Setting {
    ReportSettings(String config) {
        super(config);
    }
}
