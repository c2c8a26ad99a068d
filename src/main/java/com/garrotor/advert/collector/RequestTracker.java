package com.garrotor.advert.collector;

import android.content.Context;

import com.garrotor.advert.Logger;

/**
 * Records the ad requests that come through the mediation adapters.
 */
public final class RequestTracker {
    private static final RequestTracker INSTANCE = new RequestTracker();

    public static RequestTracker getInstance() {
        return INSTANCE;
    }

    public void trackRequest(Context context, String unitId, String keyword, String adapter, String size) {
        Logger.debug(adapter + ": request unit=" + unitId + " keyword=" + keyword + " size=" + size);
    }

    public void trackInterstitialRequest(Context context, String adapter, String uid, String parameter, String size) {
        Logger.debug(adapter + ": interstitial request uid=" + uid + " parameter=" + parameter + " size=" + size);
    }
}
