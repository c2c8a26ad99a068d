/*
 * A callback for a tapped location, with its position and whether it is selected.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import com.belronor.android.framework.app.settings.location.WSILocation;

public interface ILocationClickListener {
    void onLocationClick(int position, final WSILocation loc, boolean isSelected);
}
