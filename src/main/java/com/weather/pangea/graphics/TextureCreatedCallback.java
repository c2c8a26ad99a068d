package com.weather.pangea.graphics;

/**
 * Represents an observer that wants to be notified when a Texture has been created on the graphics engine.
 */
public interface TextureCreatedCallback {
    /**
     * Called when the associated Texture is created.
     * @param texture the associated Texture
     */
    void onTextureCreated(Texture texture);
}
