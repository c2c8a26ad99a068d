package com.weather.pangea.layer.tile;

import com.weather.pangea.geom.ScreenBounds;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * ScreenGrid gets updates about what part of screen we are looking at and what issues download tiles
 * should be generated. in a single threaded handler.
 * For important guarantees made by the interface see {@link TileRequester#updateScreenBounds(ScreenBounds)}
 */
@NotThreadSafe
public interface TileRequester {
    /**
     * the screen grid will begin issuing requests
     */
    void register();
    /**
     * the screen grid will stop issuing requests
     */
    void unregister();
    /**
     * clear the whole tile cache and re-request all the tiles currently on screen for the current
     * time.
     */
    void requestNewData();
    /**
     * clear the grid cache for the current time and re-request the tiles on the screen for the
     * current view.
     */
    void requestNewDataIfStale();
    /**
     * update the grid from the current product attributes
     */
    void onProductInfoUpdated();
    /**
     * update the grid with a new ScreenBounds area. Grid guarantees that it issues downloader requests
     * tile holes arranged by size.
     * @param screenBounds the updated bounds of view
     */
    void updateScreenBounds(ScreenBounds screenBounds);
    /**
     * update the grid with the current time and run time
     * @param currentTime the updated currentTime
     * @param currentRunTime the updated runtime, if any
     */
    void updateCurrentTime(long currentTime, @Nullable Long currentRunTime);
}
