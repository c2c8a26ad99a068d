package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

/**
 * A RasterTileLayer is responsible for rendering color {@link RasterTile}s.
 *
 */
public class RasterTileLayer extends MapTileLayer {
    /**
     * Creates a RasterTileLayer that is ready to add {@link RasterTile}s
     * @param systemHandle the rendering system that will render the layer this creates
     * @param shader a created shader that will render the layer
     * @throws IllegalArgumentException if the shader has not been created or has been destroyed
     */
    public RasterTileLayer(OpenGLResourceSystem systemHandle, RasterShader shader) {
        // The shader is validated in the static create, because a constructor can run no check
        // before super(...).
        super(create(systemHandle, shader));
    }

    /**
     * Sets the shader used to render this layer
     * @param shader the shader to use. The shader must be fully created.
     * @throws IllegalArgumentException if the shader is not fully created
     */
    public void setShader(RasterShader shader) {
        // A graphics handle of 0 means the shader was never added to a MapsGraphics, or was
        // destroyed or cleared.
        if (shader.getGraphicsHandle() == 0) {
            throw new IllegalArgumentException("Cannot set the layer to a shader that has not been created or has been destroyed");
        }
        setShader(getHandle(), shader.getShaderRef(), shader.getGraphicsHandle());
    }

    @Override
    public void setOpacity(float opacity) {
        setOpacity(getHandle(), opacity);
    }

    @VisibleForTesting
    static long create(OpenGLResourceSystem systemHandle, RasterShader shader) {
        // Same check as setShader, run before the native call so no native layer is made with an
        // unusable shader.
        if (shader.getGraphicsHandle() == 0) {
            throw new IllegalArgumentException("Cannot create Layer with a shader that has not been created or has been destroyed");
        }
        return create(systemHandle.handle, shader.getShaderRef(), shader.getGraphicsHandle());
    }

    @VisibleForTesting
    static native long create(long systemHandle, int shaderRef, long shaderHandle);

    @VisibleForTesting
    static native void setShader(long layerHandle, int shaderRef, long inShaderGraphicsHandle);

    @VisibleForTesting
    static native void setOpacity(long layerHandle, float opacity);
}
