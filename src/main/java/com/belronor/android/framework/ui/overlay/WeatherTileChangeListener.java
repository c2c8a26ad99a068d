package com.belronor.android.framework.ui.overlay;

/**
 * Listener of the weather tiles shown by a {@link WSITiledOverlay}.
 */
public interface WeatherTileChangeListener {

    /**
     * The tiles on the screen show the data of a new time.
     *
     * @param time the time of the tiles data, ms
     */
    void onCurrentTileTimeChanged(long time);

    /**
     * The tiles could not be updated.
     */
    void onTileUpdateFailed();
}
