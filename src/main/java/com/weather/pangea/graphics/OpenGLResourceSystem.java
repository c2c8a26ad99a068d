package com.weather.pangea.graphics;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * The native system that owns the OpenGL resources (textures, buffers, tiles) of one {@link MapGraphics}.
 */
@NotThreadSafe
public class OpenGLResourceSystem {
    static {
        LibraryLoader.loadLibrary();
    }

    /** The handle of the native resource system, 0 once destroyed. */
    public long handle = create();

    /**
     * Drops the OpenGL resources after the GL context was lost; they are created again when next drawn.
     */
    public void recoverFromContextLoss() {
        if (handle != 0) {
            recoverFromContextLoss(handle);
        }
    }

    public void destroy() {
        if (handle != 0) {
            destroy(handle);
            handle = 0;
        }
    }

    static native long create();

    static native void destroy(long handle);

    static native void recoverFromContextLoss(long handle);
}
