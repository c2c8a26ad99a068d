package com.belronor.android.framework.app.ui.widget.drawer;

import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.DestinationEndPoint;

/**
 * An item of the scrolling theme's navigation drawer, which lists the user's locations: it may stand for a location.
 */
public class ScrNavigationDrawerItem extends NavigationDrawerItem {

    private WSILocation mLocation;

    public ScrNavigationDrawerItem(CharSequence title, NavigationItemCallback callback, DestinationEndPoint endPoint) {
        super(title, callback, endPoint);
    }

    @Override
    public WSILocation getLocation() {
        return mLocation;
    }

    public void setLocation(WSILocation location) {
        mLocation = location;
    }
}
