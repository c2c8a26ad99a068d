package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.config.AdSettings;

/**
 * Writes what follows from a newly stored SDK configuration.
 */
public final class SettingsWriter {
    private SettingsWriter() {
    }

    public static void save(Context context, AdSettings previous, AdSettings next) {
        VerveAdSDK.al33zq(context).getConfigSettings(context).getEditor(context)
                .setLastConfigCall(System.currentTimeMillis()).applyAsync();
        if (previous != null && !previous.equals(next)) {
            Logger.info("SDK configuration changed");
        }
    }
}
