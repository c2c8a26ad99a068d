package com.belronor.android.framework.wxdata.controller.helpers;

import com.belronor.android.framework.wxdata.locations.Location;

/**
 * Is told by the LocationManager about changes of the current, home and mobile locations.
 */
public interface LocationChangeListener {

    /**
     * @param newLocation the new current location; null while the mobile location is being obtained
     */
    void onCurrentLocationChanged(Location newLocation);

    void onHomeLocationChanged();

    /**
     * The mobile location is about to be obtained.
     * @param isCurrent true if the mobile location is the current location
     */
    void onMobileLocationPreGet(boolean isCurrent);

    void onMobileLocationObtained(boolean isCurrent);

    void onMobileLocationFailedObtain(boolean isCurrent);
}
