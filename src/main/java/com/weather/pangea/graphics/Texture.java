package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A texture stored on the GPU to share data between Android's CPU and the OpenGL graphics pipeline.
 */
@NotThreadSafe
public class Texture {
    static {
        LibraryLoader.loadLibrary();
    }
    /*
     * Texture has three states. It can be a managed texture, an unmanaged texture, or a placeholder
     * for a managed texture.
     *
     * An unmanaged texture just has a pointer to a native
     * graphics::Texture object. It is not managed by OpenGLGraphics.
     *
     * A managed texture has a reference to a texture in OpenGLGraphics's list of textures and a
     * graphicsHandle.
     *
     * A placeholder for a managed texture has only a graphicsHandle. Its texture reference is
     * set later, once the texture has been created.
    */

    /**
     * This and {@link Texture#textureRef} form a union of types.
     * If {@code handle} holds the pointer to a native graphics texture object,
     * then this texture is unmanaged. If it is zero, then this instance of the Texture only refers to
     * a texture that is considered to be internal and resident in MapsGraphics.
     *
     * If this value is nonzero, {@code getTextureHandle} will return this handle value.
     */
    private final long handle;

    /**
     * This and {@link Texture#handle} form a union of types. If
     * {@code handle} is zero, only then will {@code textureRef} store the reference
     * to the texture in MapsGraphics. -1 is an invalid reference value.
     */
    private int textureRef = -1;

    /**
     * If set, it describes the MapsGraphics that owned the texture at the time of creation.
     */
    private long graphicsHandle;

    /**
     * Package protected constructor to allow graphics engine to assign graphics and textures.
     * Only one of {@code graphicsHandle} and {@code nativeTextureHandle} can be non-zero.
     * @param nativeTextureHandle a handle to the native texture that stores this data. This will be 0 for a managed texture
     * @param textureRef a reference to a texture in the Java OpenGLGraphics. This will be invalid for an unmanaged texture
     * @param graphicsHandle the handle to the OpenGLGraphics hosting the texture whose reference is held in textureRef
     */
    private Texture(long nativeTextureHandle, int textureRef, long graphicsHandle) {
        // Valid states: unmanaged (handle != 0, ref -1, graphics 0), managed (handle 0, ref >= 0,
        // graphics != 0), placeholder (handle 0, ref -1, graphics != 0).
        this.handle = nativeTextureHandle;
        this.textureRef = textureRef;
        this.graphicsHandle = graphicsHandle;
    }

    /**
     * Returns a unmanaged texture.
     */
    static Texture createFromNative(long nativeTextureHandle) {
        return new Texture(nativeTextureHandle, -1, 0);
    }

    /**
     * Returns a managed texture.
     */
    static Texture createManagedTexture(int textureRef, long graphicsHandle) {
        return new Texture(0, textureRef, graphicsHandle);
    }

    /**
     * Returns a texture with a placeholder reference. This Texture does not reference a particular
     * texture inside the graphics engine. Calling {@link Texture#getTextureHandle()} throws
     * {@link IllegalStateException} until a texture reference is set.
     */
    static Texture createPlaceholder(long graphicsHandle) {
        return new Texture(0, -1, graphicsHandle);
    }

    /**
     * Instructs the graphics engine to delete the Texture.
     * @throws IllegalStateException if the MapsGraphics that created the texture has been destroyed
     */
    public void destroy() {
        // Nothing to delete if the texture was already destroyed or never referenced one.
        if (textureRef == -1) {
            return;
        }

        // Only a managed texture gets here, because unmanaged textures and placeholders have
        // textureRef -1 and returned above.
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot destroy texture after MapsGraphics that created it has been destroyed");
        }

        destroy(graphicsHandle, textureRef);
        // With the ref reset, a second destroy does nothing and getTextureHandle reports that the
        // texture is not created.
        textureRef = -1;
    }

    /**
     * True for managed textures and placeholders. It becomes false for every texture after
     * clearGraphics.
     */
    boolean isManagedTexture() {
        return graphicsHandle != 0;
    }

    long getTextureHandle() {
        // An unmanaged handle is returned without any graphics check, so it stays usable after
        // clearGraphics.
        if (handle != 0) {
            return handle;
        }

        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot destroy texture after MapsGraphics that created it has been destroyed");
        }

        // Reached by a placeholder before setTextureRef, or by a managed texture after destroy.
        if (textureRef < 0) {
            throw new IllegalStateException("Texture has not been created yet");
        }

        // Looked up from the native graphics on every call; nothing is cached on the Java side.
        return getTextureHandle(graphicsHandle, textureRef);
    }

    /**
     * Returns the handle to native texture or 0.
     */
    long getHandle() {
        return handle;
    }

    /**
     * Returns the reference to a texture in MapsGraphics, or -1 if no such texture exists yet.
     */
    int getTextureRef() {
        return textureRef;
    }

    /**
     * Sets the reference to the texture in MapsGraphics.
     */
    void setTextureRef(int textureRef) {
        // Filling in a placeholder's ref turns it into a managed texture.
        this.textureRef = textureRef;
    }

    /**
     * Prevents this instance of the texture from being used.
     */
    void clearGraphics() {
        graphicsHandle = 0;
    }


    /**
     * Returns the graphicsHandle to OpenGLGraphics that owns this texture, or 0 if the owner has been destroyed.
     */
    long getGraphicsHandle() {
        return graphicsHandle;
    }

    /**
     * Destroys the native texture
     * @param graphics handle to the graphics engine that manages the texture
     * @param textureRef reference to the texture in MapsGraphics
     */
    @VisibleForTesting
    static native void destroy(long graphics, int textureRef);

    /**
     * Returns the native handle to the texture in MapsGraphics
     * @param graphics handle to the graphics engine that manages the texture
     * @param textureRef reference to the texture in MapsGraphics
     */
    @VisibleForTesting
    static native long getTextureHandle(long graphics, int textureRef);
}
