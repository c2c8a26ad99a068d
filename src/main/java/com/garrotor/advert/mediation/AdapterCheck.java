package com.garrotor.advert.mediation;

import android.content.Context;

import com.garrotor.advert.Logger;

/**
 * Logs which adapter a mediation host has created.
 */
final class AdapterCheck {
    private AdapterCheck() {
    }

    static void check(Context context, Class<?> adapter) {
        Logger.debug(adapter.getSimpleName() + " created by its host, SDK 3.7.5, context " + (context != null ? context.getClass().getSimpleName() : null));
    }
}
