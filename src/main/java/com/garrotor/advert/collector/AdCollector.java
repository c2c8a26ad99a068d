package com.garrotor.advert.collector;

import android.content.Context;

import com.garrotor.advert.Logger;

import java.util.Map;

/**
 * Records the ad requests of the MoPub adapters with their server extras.
 */
public final class AdCollector {
    private static final AdCollector INSTANCE = new AdCollector();

    public static AdCollector getInstance() {
        return INSTANCE;
    }

    public void record(Context context, String adapter, Map<String, String> extras, String size) {
        Logger.debug(adapter + ": request extras=" + extras + " size=" + size);
    }
}
