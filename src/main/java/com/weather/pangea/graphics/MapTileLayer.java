package com.weather.pangea.graphics;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A layer that draws {@link MapTile}s, with a placeholder (a tile of another level of detail) shown while a tile's
 * data loads.
 */
@NotThreadSafe
public abstract class MapTileLayer extends Layer {

    protected MapTileLayer(long handle) {
        super(handle);
    }

    public void addMapTile(MapTile tile) {
        checkCreated(tile);
        addMapTile(getHandle(), tile.getHandle());
        tile.markAdded();
    }

    /**
     * Adds a tile that shows the placeholder, fading over to the tile when its data is loaded.
     *
     * @param screenBounds the map's bounds in map space
     */
    public void addMapTileWithPlaceholder(MapTile tile, MapTile placeholder, MapRect screenBounds) {
        checkCreated(tile);
        checkCreated(placeholder);
        addMapTileWithPlaceholder(getHandle(), tile.getHandle(), placeholder.getHandle(), screenBounds.getTop(),
                screenBounds.getRight(), screenBounds.getBottom(), screenBounds.getLeft());
        tile.markAdded();
    }

    /**
     * @param seconds how long a placeholder fades over to its tile
     */
    public void setPlaceholderTransitionTime(float seconds) {
        setPlaceholderTransitionTime(getHandle(), seconds);
    }

    private static void checkCreated(MapTile tile) {
        if (tile.getHandle() == 0) {
            throw new IllegalArgumentException("Cannot add a tile whose native tile is not created");
        }
    }

    static native void addMapTile(long layerHandle, long tileHandle);

    static native void addMapTileWithPlaceholder(long layerHandle, long tileHandle, long placeholderHandle,
                                                 float screenTop, float screenRight, float screenBottom,
                                                 float screenLeft);

    static native void setPlaceholderTransitionTime(long layerHandle, float seconds);
}
