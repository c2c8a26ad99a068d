package com.garrotor.advert.config;

import android.text.TextUtils;

/**
 * One section of the SDK configuration, parsed from its "key=value, key=value" string.
 */
public abstract class ConfigSection {
    private final String config;

    ConfigSection(String config) {
        this.config = config;
        parse(config);
    }

    abstract void parse(String config);

    /**
     * @return the raw configuration string of this section
     */
    public String getConfig() {
        return config;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass() && TextUtils.equals(config, ((ConfigSection) o).config);
    }

    @Override
    public int hashCode() {
        return config != null ? config.hashCode() : 0;
    }
}
