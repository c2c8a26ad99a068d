package com.belronor.android.framework.app.settings.ui;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * The user interface: its theme. Values: {@code destinationsWithMap} and {@code destinationsWithPageHeader}, the
 * screens' names separated by spaces.
 */
public class WSIAppUiSettings {

    private final UITheme mUITheme;

    public WSIAppUiSettings(WSIApp app, Map<String, String> values) {
        mUITheme = new UITheme(destinations(values.get("destinationsWithMap")),
                destinations(values.get("destinationsWithPageHeader")));
    }

    public UITheme getUITheme() {
        return mUITheme;
    }

    private static Set<DestinationEndPoint> destinations(String names) {
        Set<DestinationEndPoint> destinations = EnumSet.noneOf(DestinationEndPoint.class);
        for (String name : names.trim().split("\\s+")) {
            destinations.add(DestinationEndPoint.valueOf(name));
        }
        return destinations;
    }
}
