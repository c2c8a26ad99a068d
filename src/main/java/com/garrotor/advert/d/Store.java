package com.garrotor.advert.d;

import android.content.Context;

/**
 * The SDK's preference stores.
 */
public class Store {
    public ConfigSettings getConfigSettings(Context context) {
        return new ConfigSettings(context);
    }

    public EndpointSettings getEndpointSettings(Context context) {
        return new EndpointSettings(context);
    }
}
