package com.garrotor.advert.d;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The SDK's server URLs: where it fetches its configuration and its ads. Unset, the built-in ones apply.
 */
public final class EndpointSettings extends TypedPreferences<EndpointPrefs> {
    EndpointSettings(@NonNull Context context) {
        super(context, EndpointPrefs.class);
    }

    public String getConfigUrl() {
        return getString(EndpointPrefs.CONFIG_URL, null, false);
    }

    public String getAdUrl() {
        return getString(EndpointPrefs.AD_URL, null, false);
    }

    @Override
    String getPrefsName() {
        return "Endpoints.Settings";
    }

    @Override
    String getStorageName() {
        return "rtzuiopwq1";
    }
}
