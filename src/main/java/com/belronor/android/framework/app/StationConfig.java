package com.belronor.android.framework.app;

/**
 * The station the application is branded for: its logo.
 */
public class StationConfig {

    public final int logo;

    StationConfig(int logo) {
        this.logo = logo;
    }
}
