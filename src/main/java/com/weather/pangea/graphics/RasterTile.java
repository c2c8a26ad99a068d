package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

/**
 * A {@link MapTile} that holds raster color data. Tiles hold two types of data:
 * bounds (which give the tile's position in maps space) and color data (which models
 * the tile's image that will be drawn across those bounds).
 * <p>
 * Color data is given to the tile as {@link RasterTile#RASTER_TYPE} buffers via {@link #setData}.
 */
public class RasterTile extends MapTile {

    private static final String TAG = "RasterTile";

    /**
    * Data type that models color data.
    */
    public static final int RASTER_TYPE = 1;

    /**
     * Null before the first setData call that specifies a RASTER_TYPE, and after the texture has been created.
     */
    @Nullable
    private NativeBuffer rasterData;

    /**
     *
     * @param bounds the bounds of the tile within the current map coordinate space
     * @param width the width in pixels of the image loaded in this tile
     * @param height the height in pixels of the image loaded in this tile
     * @param screenBounds the map's bounds in screen coordinates
     * @param zoom the level of detail in the current map
     * @param currentTime the frame time for the current map
     */
    public RasterTile(MapRect bounds, int width, int height, MapRect screenBounds, int zoom, int col, int row, long currentTime) {
        super(bounds, width, height, screenBounds, zoom, col, row, currentTime);
    }

    /**
     * Calls MapTile#createNative then pushes data from setData to the tile.
     * @param renderer the resource system that creates the tile
     */
    @Override
    public void createNative(OpenGLResourceSystem renderer) {
        super.createNative(renderer);
        // rasterData is non-null here only when setData arrived before the native tile existed.
        // Now that a handle exists, the held buffer is pushed.
        if (rasterData != null) {
            // The tile itself is passed as the callback object for this native call.
            setData(getHandle(), rasterData.getBuffer(), this);
        }
    }

    @Override
    protected long create(OpenGLResourceSystem renderer) {
        final MapRect b = getBounds();
        final MapRect s = getScreenBounds();
        return create(
                renderer.handle,
                b.getTop(), b.getRight(), b.getBottom(), b.getLeft(),
                getWidth(), getHeight(),
                s.getTop(), s.getRight(), s.getBottom(), s.getLeft(),
                getZoom(), getCurrentTime());
    }

    @Override
    public void setData(int type, NativeBuffer data) {
        // Buffers of any other type are destroyed at once, so the tile never holds data it does
        // not draw.
        if (type != RASTER_TYPE) {
            data.destroy();
        } else {
            // The buffer must match width * height * 4, e.g. a 256 x 256 tile gives 262144.
            GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(data.getBuffer(),
                    getWidth(), getHeight(), 4);
            rasterData = data;
            long handle = getHandle();
            // A handle of 0 means the native tile is not created yet. createNative pushes the held
            // buffer later.
            if (handle != 0) {
                setData(handle, rasterData.getBuffer(), this);
            }
        }
    }

    /**
     * After the texture exists the Java buffer is destroyed and dropped, so createNative will not
     * push it a second time.
     */
    void onTextureCreated() {
        if (rasterData != null) {
            rasterData.destroy();
        }
        rasterData = null;
    }

    @VisibleForTesting
    static native long create(long rendererHandle,
                              float boundsTop, float boundsRight, float boundsBottom, float boundsLeft,
                              int width, int height,
                              float screenTop, float screenRight, float screenBottom, float screenLeft,
                              int zoom, long currentTime);

    @VisibleForTesting
    static native void setData(long handle, ByteBuffer data, RasterTile renderCallback);
}
