package com.belronor.android.framework.ui.settings;

import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.settings.helpers.SpeedUnit;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.settings.helpers.WarningStyle;
import com.belronor.android.framework.settings.helpers.WarningTypeSelector;

/**
 * The settings the screens and widgets read.
 */
public interface UISettings {

    Tabs getTabs();

    TemperatureUnit getCurrentTemperatureUnits();

    SpeedUnit getCurrentSpeedUnits();

    boolean isUseShortPhrase();

    boolean shouldDisplayAdvertising();

    String getCompanyName();

    String getClientAdvertisingID();

    String getWSIAdvertisingID();

    WarningStyle getWarningStyle(WarningTypeSelector selector);
}
