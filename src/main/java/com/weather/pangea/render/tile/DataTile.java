package com.weather.pangea.render.tile;

import com.weather.pangea.graphics.NativeBuffer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Interface for data that be drawn on a frame and be made up of several tiles.
 */
public interface DataTile {
    /**
     * Destroys any data held on to by the tile.
     */
    void destroy();

    /**
     * Returns the width of the image.
     */
    int getWidth();

    /**
     * Returns the height of the image.
     */
    int getHeight();

    /**
     * Returns the x location of the tile.
     */
    int getX();

    /**
     * Returns the y location of the tile.
     */
    int getY();

    /**
     * Returns the zoom level of the tile.
     */
    int getZoom();

    /**
     * Returns the time in milliseconds for this tile.
     */
    long getCurrentTime();

    /**
     * Returns the runTime in milliseconds for this tile, or null if not used.
     */
    @CheckForNull
    Long getRunTime();

    /**
     * Sets the runTime in milliseconds for this tile.
     */
    void setRunTime(@Nullable Long runTime);

    /**
     * Checks to see if all the data types for this tile have loaded.
     */
    boolean isLoaded();

    /**
     * Checks to see if the tile needs to be added to a layer.
     */
    boolean needsAdd();

    /**
     * If needed, creates native memory.
     */
    void createNative();

    /**
     * Marks the tile as added and then cleans up any resources.
     */
    void markAdded();

    /**
     * Assigns pixel data with the given data type to be rendered on the given tile
     *
     * @see BitmapDataTile#PIXEL_DATA_TYPE
     */
    void setData(int dataType, NativeBuffer pixelBuffer);

    /**
     * Marks the data type at this tile is containing no data.
     *
     * @param dataType Some integer representing a data type.
     */
    void markDataEmpty(int dataType);

    /**
     * Checks to see if the data type for this tile is empty.
     */
    boolean isDataEmpty();

    /**
     * Retrieve the {@link NativeBuffer} with the given data type for this data tile, or null if
     * it's not found.
     *
     * @see BitmapDataTile#PIXEL_DATA_TYPE
     */
    public @CheckForNull NativeBuffer getData(int dataType);
}
