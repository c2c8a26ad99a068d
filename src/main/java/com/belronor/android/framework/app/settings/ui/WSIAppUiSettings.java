package com.belronor.android.framework.app.settings.ui;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * The user interface: its theme and its pages. Values: {@code destinationsWithMap} and
 * {@code destinationsWithPageHeader}, the screens' names separated by spaces; {@code pages}, the pages' ids in their
 * order, and {@code pageAdPosition}, where their advertising goes.
 */
public class WSIAppUiSettings {

    private final UITheme mUITheme;
    private final PagesConfigurationHolder mPagesConfiguration;

    public WSIAppUiSettings(WSIApp app, Map<String, String> values) {
        mUITheme = new UITheme(destinations(values.get("destinationsWithMap")),
                destinations(values.get("destinationsWithPageHeader")));
        mPagesConfiguration = new PagesConfigurationHolder(values.get("pages"),
                Integer.parseInt(values.get("pageAdPosition")));
    }

    public UITheme getUITheme() {
        return mUITheme;
    }

    public PagesConfigurationHolder getPagesConfiguration() {
        return mPagesConfiguration;
    }

    private static Set<DestinationEndPoint> destinations(String names) {
        Set<DestinationEndPoint> destinations = EnumSet.noneOf(DestinationEndPoint.class);
        if (names.trim().isEmpty()) {
            return destinations;
        }
        for (String name : names.trim().split("\\s+")) {
            destinations.add(DestinationEndPoint.valueOf(name));
        }
        return destinations;
    }
}
