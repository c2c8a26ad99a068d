package com.garrotor.advert.collector;

import android.content.Context;

import com.garrotor.advert.Logger;

/**
 * Records the mediated banner requests.
 */
public final class MediationTracker {
    private static final MediationTracker INSTANCE = new MediationTracker();

    public static MediationTracker getInstance() {
        return INSTANCE;
    }

    public void trackRequest(Context context, String adapter, String classExtra, String serverParameter, String size) {
        Logger.debug(adapter + ": mediated request extra=" + classExtra + " parameter=" + serverParameter + " size=" + size);
    }
}
