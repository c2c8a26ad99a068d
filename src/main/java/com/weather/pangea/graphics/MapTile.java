package com.weather.pangea.graphics;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A tile drawn by a {@link MapTileLayer}: its bounds in map space, the size of its data, its place in the tile grid
 * and its time. The native tile is created with {@link #createNative}; the data given with {@link #setData} is held
 * by it until it is drawn. A tile is loaded once the native tile has its data or the data is known to be empty.
 */
@NotThreadSafe
public abstract class MapTile {
    static {
        LibraryLoader.loadLibrary();
    }

    private final MapRect bounds;
    private final int width;
    private final int height;
    private final MapRect screenBounds;
    private final int x;
    private final int y;
    private final int zoom;
    private final long currentTime;
    @Nullable
    private Long runTime;
    private long handle;
    private boolean added;
    private final Set<Integer> emptyDataTypes = new HashSet<>();

    protected MapTile(MapRect bounds, int width, int height, MapRect screenBounds, int x, int y, int zoom,
                      long currentTime) {
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.screenBounds = screenBounds;
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.currentTime = currentTime;
    }

    /**
     * Creates the native tile, once.
     */
    public void createNative(OpenGLResourceSystem renderer) {
        if (handle == 0) {
            handle = create(renderer);
        }
    }

    /**
     * @return the handle of the new native tile
     */
    protected abstract long create(OpenGLResourceSystem renderer);

    /**
     * Gives the tile data of a type; the tile takes ownership of the buffer.
     */
    public abstract void setData(int type, NativeBuffer data);

    public long getHandle() {
        return handle;
    }

    public MapRect getBounds() {
        return bounds;
    }

    public MapRect getScreenBounds() {
        return screenBounds;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZoom() {
        return zoom;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    @CheckForNull
    public Long getRunTime() {
        return runTime;
    }

    public void setRunTime(@Nullable Long runTime) {
        this.runTime = runTime;
    }

    public boolean isLoaded() {
        return isDataEmpty() || (handle != 0 && isLoaded(handle));
    }

    /**
     * @return whether the tile has data to draw and was not added to its layer yet
     */
    public boolean needsAdd() {
        return !added && !isDataEmpty() && isLoaded();
    }

    void markAdded() {
        added = true;
    }

    public void markDataEmpty(int type) {
        emptyDataTypes.add(type);
    }

    public boolean isDataEmpty() {
        return !emptyDataTypes.isEmpty();
    }

    public void destroy() {
        if (handle != 0) {
            destroy(handle);
            handle = 0;
        }
    }

    static native boolean isLoaded(long handle);

    static native void destroy(long handle);
}
