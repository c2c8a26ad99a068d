package com.weather.pangea.render.tile;

import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import java.nio.Buffer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Used for any frame that uses just the PIXEL_DATA_TYPE type. Not thread safe.
 */
public class BitmapDataTile implements DataTile {
    /**
     * Only this data type is stored; setData, markDataEmpty and getData ignore every other value.
     */
    public static final int PIXEL_DATA_TYPE = 5;

    private boolean added;
    private boolean dataLoaded;
    private boolean dataMissing;
    private @Nullable NativeBuffer pixelBuffer;
    private final int width;
    private final int height;
    private final int x;
    private final int y;
    private final int zoom;
    private final long currentTime;
    private @Nullable Long runTime;

    /**
     * Constructs a new BitmapDataTile with the passed parameters.
     *
     * @param width The width of the bitmap
     * @param height The height of the bitmap
     * @param x The x value of the position of the tile in a TileGrid
     * @param y The y value of the position of the tile in a TileGrid
     * @param zoom The zoom level of the tile
     * @param currentTime The time value for the bitmap
     * @param runTime The runTime value for the bitmap or null if not used.
     */
    public BitmapDataTile(int width,
                          int height,
                          int x,
                          int y,
                          int zoom,
                          long currentTime,
                          @Nullable Long runTime) {
        // Width and height must be at least 1, and x, y and zoom at least 0. The times are not
        // checked.
        Preconditions.checkArgument(width > 0, "width must be greater than zero.");
        Preconditions.checkArgument(height > 0, "height must be greater than zero.");
        Preconditions.checkArgument(x > -1, "x cannot be negative.");
        Preconditions.checkArgument(y > -1, "y cannot be negative.");
        Preconditions.checkArgument(zoom > -1, "zoom cannot be negative.");

        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.currentTime = currentTime;
        this.runTime = runTime;
    }

    @Override
    public void destroy() {
        if (pixelBuffer != null) {
            pixelBuffer.destroy();
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZoom() {
        return zoom;
    }

    @Override
    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    public @CheckForNull
    Long getRunTime() {
        return runTime;
    }

    @Override
    public void setRunTime(@Nullable Long runTime) {
        this.runTime = runTime;
    }

    @Override
    public boolean isLoaded() {
        // A tile marked empty counts as loaded, so it still reaches needsAdd even though it has no
        // pixels.
        return dataLoaded || dataMissing;
    }

    @Override
    public boolean needsAdd() {
        // Once markAdded runs this stays false, because nothing clears added.
        return !added && isLoaded();
    }

    @Override
    public void createNative() {
        // no need to createNative for bitmap because there is no corresponding OpenGL resource.
    }

    @Override
    public void markAdded() {
        // The pixels are freed here, so getData returns null afterwards. Callers must copy the
        // pixels before marking the tile added. A later destroy then finds no buffer and does
        // nothing.
        added = true;
        if (pixelBuffer != null) {
            pixelBuffer.destroy();
            pixelBuffer = null;
        }
    }

    @Override
    public void setData(int dataType, NativeBuffer pixelBuffer) {
        if (dataType == PIXEL_DATA_TYPE) {
            // Validation runs before any field changes, so a wrongly sized buffer leaves the
            // earlier buffer and load state as they were.
            validateBufferIsNativeAndCorrectSize(pixelBuffer.getBuffer());
            this.pixelBuffer = pixelBuffer;
            dataLoaded = true;
        }
    }

    @Override
    public void markDataEmpty(int dataType) {
        if (dataType == PIXEL_DATA_TYPE) {
            dataMissing = true;
        }
    }

    @Override
    public boolean isDataEmpty() {
        return dataMissing;
    }

    @Override
    public
    @CheckForNull
    NativeBuffer getData(int dataType) {
        return dataType == PIXEL_DATA_TYPE ? pixelBuffer : null;
    }

    private void validateBufferIsNativeAndCorrectSize(Buffer buffer) {
        // This allows four bytes per pixel. A 256x256 tile expects 262144.
        final int expectedSize = width * height * 4;
        Preconditions.checkArgument(buffer.capacity() == expectedSize,
                "buffer wrong size, expected %s; was %s",
                expectedSize,
                buffer.capacity());
    }
}
