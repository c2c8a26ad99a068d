package com.garrotor.advert.config;

import android.content.Context;

/**
 * Reads the stored SDK configuration.
 */
public final class ConfigLoader {
    private ConfigLoader() {
    }

    /**
     * @return the stored configuration if it is complete, else null
     */
    public static AdSettings load(Context context) {
        return new ConfigFetcher().getConfig(context);
    }
}
