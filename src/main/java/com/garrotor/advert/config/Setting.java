package com.garrotor.advert.config;

/**
 * A configuration section with settings of its own.
 */
public abstract class Setting extends ConfigSection {
    boolean parsed;

    Setting(String config) {
        super(config);
    }

    @Override
    void parse(String config) {
    }
}
