package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.config.AdSettings;
import com.garrotor.advert.config.ConfigFetcher;
import com.garrotor.advert.config.ConfigLoader;
import com.garrotor.advert.d.Store;

/**
 * Entry of the SDK. The short-named statics are reached by reflection from the SDK's own classes.
 */
public final class VerveAdSDK {
    private VerveAdSDK() {
    }

    /**
     * @return whether the SDK configuration lets the SDK serve ads
     */
    public static boolean isOn(Context context) {
        return context != null && or8sd(context).getSdkSettings().isEnabled();
    }

    // The store of the SDK's settings.
    static Store al33zq(Context context) {
        return new Store();
    }

    // A new configuration was fetched and stored.
    static void hadfseq(AdSettings settings) {
        Logger.info("SDK configuration updated, SDK " + (settings.getSdkSettings().isEnabled() ? "on" : "off"));
    }

    // The stored configuration, else the built-in one.
    static AdSettings or8sd(Context context) {
        AdSettings settings = ConfigLoader.load(context);
        return settings != null ? settings : new ConfigFetcher().getConfigOrFallback();
    }
}
