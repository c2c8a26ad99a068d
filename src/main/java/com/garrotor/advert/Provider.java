package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.collector.LocationRequest;
import com.garrotor.advert.config.AdSettings;

/**
 * A source of data the SDK loads in the background and hands to a callback.
 */
public interface Provider<R, C extends Provider.ProviderCallback<?, ?>> {

    boolean loadConfig(Context context, AdSettings settings, LocationRequest locationRequest, long intervalMillis, C callback);

    int getTimeoutMs();

    interface ProviderCallback<S, F> {
        void onSuccess(S result);

        void onFailure(F result);
    }
}
