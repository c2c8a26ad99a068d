package com.belronor.android.weather.utils;

import android.content.res.Configuration;

/**
 * Values of the weather app's build.
 */
public final class CustomerValues {

    /**
     * The orientation the app's layout is made for: portrait.
     */
    public static final int APP_CFG_ORIENTATION_STANDARD = Configuration.ORIENTATION_PORTRAIT;

    private CustomerValues() {
    }
}
