package com.belronor.android.framework.utils;

import com.belronor.android.framework.app.analytics.IApplicationEvent;
import com.belronor.android.framework.app.settings.skin.SkinHeader;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;

/**
 * The screens of the application, where the navigator goes. The weather pages show the advertising, the control
 * bar and the navigation controls; the settings screens show none of them.
 */
public enum DestinationEndPoint implements IApplicationEvent {
    INVALID(false, false, false),
    HOME(true, true, true),
    HOURLY(true, true, true),
    DAILY(true, true, true),
    MAP(true, true, true),
    TRAFFIC(true, true, true),
    HEADLINE_ALERT_DETAILS(true, true, false),
    HELP(false, false, false),
    FEEDBACK(false, false, false),
    SETTINGS_OTHER(false, false, false),
    OTHER_ALERT_TYPES_SETTINGS(false, false, false),
    LOCATIONS(false, false, false),
    LOCATION_SEARCH(false, false, false),
    LOCATION_NICKNAME(false, false, false);

    private final boolean mAdvertisingRequired;
    private final boolean mControlBarRequired;
    private final boolean mNavigationControlRequired;

    DestinationEndPoint(boolean advertisingRequired, boolean controlBarRequired, boolean navigationControlRequired) {
        mAdvertisingRequired = advertisingRequired;
        mControlBarRequired = controlBarRequired;
        mNavigationControlRequired = navigationControlRequired;
    }

    public boolean isAdvertisingRequired() {
        return mAdvertisingRequired;
    }

    public boolean isControlBarRequired() {
        return mControlBarRequired;
    }

    public boolean isNavigationControlRequired() {
        return mNavigationControlRequired;
    }

    /**
     * @return the skin of the screen's header, null if the screen has no header
     */
    public SkinHeader getHeaderSkinSettings(WeatherAppSkinSettings skinSettings) {
        return skinSettings.getHeaderSkin(this);
    }
}
