package com.belronor.android.framework.app.settings.ui;

import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.EnumSet;
import java.util.Set;

/**
 * How the application's screens are laid out: which of them show the map and which a page header.
 */
public class UITheme {

    private final Set<DestinationEndPoint> mDestinationsWithMap;
    private final Set<DestinationEndPoint> mDestinationsWithPageHeader;

    UITheme(Set<DestinationEndPoint> destinationsWithMap, Set<DestinationEndPoint> destinationsWithPageHeader) {
        mDestinationsWithMap = destinationsWithMap;
        mDestinationsWithPageHeader = destinationsWithPageHeader;
    }

    /**
     * @return the screens that show the map view
     */
    public Set<DestinationEndPoint> getDestinationsWithMap() {
        return EnumSet.copyOf(mDestinationsWithMap);
    }

    public boolean hasPageHeader(DestinationEndPoint destination) {
        return mDestinationsWithPageHeader.contains(destination);
    }
}
