package com.weather.pangea.graphics;

/**
 * Represents an observer that wants to be notified when a Texture has been created on the graphics engine.
 * @param <TileT> the subclass of {@link MapTile} that represents the tile whose texture is created
 */
public interface TileTextureCreatedListener<TileT extends MapTile> {
    /**
     * Called when the associated Texture is created.
     * @param tile the tile whose texture was created
     */
    void onTileTextureCreated(TileT tile);
}
