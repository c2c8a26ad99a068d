package com.belronor.android.framework.log;

import android.util.Log;

/**
 * The logs of the application's areas: {@code AppLog.LOG_ANA.d().tagMsg(this, "...")}.
 */
public final class AppLog {

    /** Analytics. */
    public static final AppLog LOG_ANA = new AppLog("ANA");

    private final ALog mDebug;

    private AppLog(String area) {
        mDebug = new ALog(area, Log.DEBUG);
    }

    public ALog d() {
        return mDebug;
    }
}
