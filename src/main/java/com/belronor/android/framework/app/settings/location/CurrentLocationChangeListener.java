package com.belronor.android.framework.app.settings.location;

public interface CurrentLocationChangeListener {

    void onCurrentLocationChanged(WSILocation newLocation);
}
