package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import java.util.Collection;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * RenderPrimitive is a conceptual class that enables rendering.
 *
 * A Mesh describes the geometry, or shape, of the draw command, and a Shader describes the color
 * of the combined object following vertex and fragment shader computations. A list of Textures may
 * be provided for the Shader to use. To apply the RenderPrimitive to a
 * Layer, it must be added to a RenderTarget.
 *
 */
@NotThreadSafe
public class RenderPrimitive {
    static {
        // The native library is loaded before any native method of this class can run.
        LibraryLoader.loadLibrary();
    }
    
    private final long handle;

    /**
     * Creates a RenderPrimitive.
     *
     * @param mesh triangles to render
     * @param shader defines vertex and fragment behavior for rendering the mesh
     * @param textures textures that will be rendered in the mesh
     * @throws IllegalArgumentException if the mesh or shader belong to different graphics
     * handles.
     * @throws IllegalStateException if a texture has not been created or its MapsGraphics has been destroyed
     */
    public RenderPrimitive(Mesh mesh, Shader shader, Collection<Texture> textures) {
        // Handles are taken in the collection's iteration order. getTextureHandle throws for a
        // placeholder or an orphaned texture, before any native object exists.
        final long[] nativeTextureHandles = new long[textures.size()];
        int index = 0;
        for (Texture texture : textures) {
            nativeTextureHandles[index] = texture.getTextureHandle();
            index++;
        }
        final long meshGraphicsHandle = mesh.getGraphicsHandle();
        // The native primitive is created against the mesh's graphics handle, so the shader must
        // share it.
        if (shader.getGraphicsHandle() != meshGraphicsHandle) {
            throw new IllegalArgumentException("mesh and shader must belong to the same graphics instance");
        }
        handle = create(meshGraphicsHandle, mesh.getMeshRef(), shader.getShaderRef(), nativeTextureHandles);
    }

    /**
     * Sets the blend mode of the render primitive.
     *
     * Blend modes can be selected from the enum {@link BlendMode}
     * @param blendMode the selected BlendMode to be set to the primitive
     */
    public void setBlendMode(BlendMode blendMode){
        setBlendMode(handle, blendMode.getModeCode());
    }

    /**
     * Destroys the native render primitive.
     */
    public void destroy() {
        destroy(handle);
    }

    /**
     * Returns the handle to the native render primitive.
     */
    long getHandle() {
        return handle;
    }

    @VisibleForTesting
    static native long create(long graphicsHandle, int meshRef, int shaderRef, long[] textureHandles);

    @VisibleForTesting
    static native void destroy(long handle);

    @VisibleForTesting
    static native void setBlendMode(long renderPrimitiveHandle, int blendModeReference);

}
