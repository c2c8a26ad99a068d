// Stand-in for com.google.android.maps.MapActivity (Google Maps v1 add-on): the activity that hosts a
// MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
