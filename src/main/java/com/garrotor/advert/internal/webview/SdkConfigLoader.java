package com.garrotor.advert.internal.webview;

import android.content.Context;
import android.support.annotation.NonNull;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.AdSettings;
import com.garrotor.advert.config.ConfigFetcher;
import com.garrotor.advert.internal.LocationUtil;

import java.lang.reflect.Method;

/**
 * Abstraction to load SDK configuration from {@link VerveAdSDK} via reflection,
 * with a fallback configuration.
 */
class SdkConfigLoader {

    /**
     * Method helper for SDK configs.
     * @return {@link AdSettings}
     */
    @NonNull
    static AdSettings getSdkConfig() {
        AdSettings config;
        try {
            // Any failure here, including a return value that is not AdSettings, falls back to
            // ConfigFetcher's config, so the result is never null.
            Method m = VerveAdSDK.class.getDeclaredMethod("or8sd", Context.class);
            m.setAccessible(true);
            config = (AdSettings) m.invoke(null, LocationUtil.getAppContext());
        }
        catch (Exception e) {
            config = (new ConfigFetcher()).getConfigOrFallback();
        }
        return config;
    }
}
