package com.belronor.android.framework.app.settings;

import android.content.Context;

import com.belronor.android.framework.app.WSIApp;

import java.util.Map;

/**
 * The support console: for how many days the application keeps its log, 0 for none. Stored in the preferences.
 */
public class WSIAppConsoleSettings {

    private final WSIApp mApp;

    public WSIAppConsoleSettings(WSIApp app, Map<String, String> values) {
        mApp = app;
    }

    public void setEnabledLogDays(int days) {
        mApp.getSharedPreferences("wsiapp_console", Context.MODE_PRIVATE).edit().putInt("logDays", days).apply();
    }
}
