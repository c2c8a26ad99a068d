package com.weather.pangea.mapbox.ui;

import com.weather.pangea.map.ui.ControlPosition;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * The Mapbox zoom control.
 *
 * <p>This control behaves differently to other UI controls because it does not render any visual UI elements because
 * Mapbox UI renders them elsewhere.
 */
@NotThreadSafe
public class MapboxZoomControl extends MapboxControl {

    /**
     * {@inheritDoc}
     *
     * <p>Additionally enables/disables the Mapbox zoom controls.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // If uiSettings is not set yet, only the base enabled state is recorded, and the Mapbox
        // controls are left as they are.
        if (uiSettings != null) {
            uiSettings.setZoomControlsEnabled(enabled);
        }
    }

    /**
     * Position is ignored; the position of the Mapbox zoom controls is not changed.
     */
    @Override
    public void setPosition(ControlPosition controlPosition) {
        // No implementation
    }
}
