/*
 * Holds static debug switches for the app. DEBUG starts from the build-time Config.DEBUG value,
 * and updateDebugState can later widen it once the ApplicationInfo is known.
 */
package com.belronor.android.framework.settings.helpers;

import android.content.pm.ApplicationInfo;
import android.util.Config;

public class ConfigInfo {

    public static boolean DEBUG = Config.DEBUG;

    public static boolean DEBUG_RENDERING = false;

    public static boolean LOG_STATISTICS = false;

	public static boolean DEBUG_WW = false;

    public static final String TAG_25959 = "DEBUG_INVALIDATIONS";

	
    public static void updateDebugState(ApplicationInfo appInfo) {
        // A debuggable app flag can turn DEBUG on, but this line never turns off a true
        // Config.DEBUG.
        DEBUG = Config.DEBUG || (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

}
