package com.weather.pangea.mapbox.ui;

import com.mapbox.mapboxsdk.maps.UiSettings;
import com.weather.pangea.map.ui.ControlPosition;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A map control that Mapbox draws; it applies its settings to the map's UI settings once it has them.
 */
@NotThreadSafe
public abstract class MapboxControl {
    @Nullable
    protected UiSettings uiSettings;
    private boolean enabled = true;

    public void setUiSettings(UiSettings uiSettings) {
        this.uiSettings = uiSettings;
        setEnabled(enabled);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void setPosition(ControlPosition controlPosition);
}
