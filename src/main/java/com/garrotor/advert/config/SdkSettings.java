package com.garrotor.advert.config;

/**
 * Whether the SDK serves ads: "enabled" (default true).
 */
public final class SdkSettings extends Setting {
    private boolean enabled;

    SdkSettings(String config) {
        super(config);
    }

    @Override
    void parse(String config) {
        enabled = PropertyParser.getBoolean(config, "enabled", true);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
