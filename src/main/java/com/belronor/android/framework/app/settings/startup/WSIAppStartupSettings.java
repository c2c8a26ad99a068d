package com.belronor.android.framework.app.settings.startup;

import com.belronor.android.framework.app.WSIApp;

import java.util.Map;

/**
 * The start of the application: how long the corporate logo shows before it fades, in ms (0: it does not show).
 * Values: {@code corporateLogoDisplayTime}.
 */
public class WSIAppStartupSettings {

    private final int mCorporateLogoDisplayTime;

    public WSIAppStartupSettings(WSIApp app, Map<String, String> values) {
        String time = values.get("corporateLogoDisplayTime");
        mCorporateLogoDisplayTime = time == null ? 0 : Integer.parseInt(time);
    }

    public int getCorporateLogoDisplayTime() {
        return mCorporateLogoDisplayTime;
    }
}
