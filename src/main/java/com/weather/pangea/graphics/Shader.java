package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class is collection of vertex and fragment shader code along with uniform and attribute data locations.
 *
 * A Shader is required to create a render primitive.
 */
@NotThreadSafe
public abstract class Shader {
    static {
        LibraryLoader.loadLibrary();
    }

    /**
     * Stays negative until setGraphicsReferences runs. A negative ref means the shader was never
     * added to a MapsGraphics.
     */
    private int shaderRef = -1;
    /**
     * This is 0 before the shader is added, and after destroy or clearGraphics.
     */
    private long graphicsHandle;

    /**
     * Compiles the Shader
     *
     * @param vertexShaderSource OpenGL ES 2 Vertex Shader Shader code
     * @param fragmentShaderSource OpenGL ES 2 Fragment ShaderSource code
     * @throws IllegalStateException if the shader has not been added to a MapsGraphics, has already been
     * destroyed, or if the MapsGraphics that created it has been destroyed
     */
    public void compile(String vertexShaderSource, String fragmentShaderSource) {
        // Null sources are rejected in Java with a message, before any native call.
        checkNotNull(vertexShaderSource, "vertexShaderSource cannot be null");
        checkNotNull(fragmentShaderSource, "fragmentShaderSource cannot be null");

        // Arguments are checked before existence, so a null source reports NullPointerException
        // even on a shader that was never added.
        checkThatShaderExists();

        compile(graphicsHandle, shaderRef, this, vertexShaderSource, fragmentShaderSource);
    }

    /**
     * Instructs the graphic's OpenGL to delete the Shader.
     * @throws IllegalStateException if the shader has already been destroyed or if the
     * MapsGraphics that created it has been destroyed
     */
    public void destroy() {
        // A shader that was never added has nothing native to delete, so destroy does nothing
        // instead of throwing.
        if (shaderRef < 0) {
            return;
        }

        // Destroy clears the handle but keeps shaderRef. A second destroy therefore lands here and
        // throws, just as it does after the owner is gone.
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot destroy shader more than once or after MapsGraphics that created it has been destroyed");
        }

        destroy(graphicsHandle, shaderRef);

        // Cleared only after the native delete, so every later use fails in checkThatShaderExists.
        clearGraphics();
    }

    /**
     * Adds a vertex attribute definition to the shader. When called in subtype constructors and the offsets are supplied
     * from a particular data type that implements {@link VertexData} correctly, and the size argument has been generated
     * from data type implementation, this guarantees that independent shaders and meshes have compatible vertex attributes.
     *
     * The names of vertex attributes are sent to the OpenGL ES 2 program and the offsets are used with
     * glVertexAttribPointer and the specified name.
     *
     * @param name the name of the vertex attribute used in the OpenGL program
     * @param size the vector size for the attribute as described in glVertexAttributePointer
     * @param offset the offset into a vertex context
     * @throws NullPointerException if the name is null
     * @throws IllegalArgumentException if the offset is negative or the size is not 1, 2, 3, or 4
     * @throws IllegalStateException if the shader has already been destroyed or if the
     * MapsGraphics that created it has been destroyed
     *
     */
    protected void addVertexAttribute(String name, int size, long offset) {
        checkNotNull(name, "name cannot be null");
        // A size from 1 to 4 matches the component counts that glVertexAttribPointer accepts.
        if (offset < 0) {
            throw new IllegalArgumentException("offset cannot be negative");
        }
        if (size < 1 || size > 4) {
            throw new IllegalArgumentException("size must be 1, 2, 3, or 4");
        }

        checkThatShaderExists();

        addVertexAttribute(graphicsHandle, shaderRef, name, size, offset);
    }

    /**
     * Adds a uniform definition to the shader, which allows Shader subtypes
     * to set uniform data from draw operations.
     *
     * This information is sent to the OpenGL ES 2 program.
     *
     * @param name the name of the uniform value used in the OpenGL shaders
     * @param size the number of elements needed from that uniform
     * @param type the UniformType of data that the uniform represents
     *
     * @throws NullPointerException if the name is null
     * @throws IllegalStateException if the shader has already been destroyed or if the
     * MapsGraphics that created it has been destroyed
     *
     */
    protected void addUniformAttribute(String name, int size, UniformType type) {
        // Size and type are not range-checked here. The type is sent as its native id from
        // UniformType.
        checkNotNull(name, "name cannot be null");

        checkThatShaderExists();
        addUniformAttribute(graphicsHandle, shaderRef, name, size, type.getUniformId());
    }

    /**
     * Sets the texture unit and texture index used for the texture uniform at the given offset.
     * @param offset the offset of a particular texture index in the full context of uniforms
     * @param textureUnit the texture unit used to hold the texture in the draw call
     * @param textureIndex the texture index that will be used for that texture unit in a draw call
     * @throws IllegalStateException if the shader has already been destroyed or if the
     * MapsGraphics that created it has been destroyed
     */
    protected void setUniformTextureIndex(long offset, int textureUnit, int textureIndex) {
        checkThatShaderExists();

        setUniformTextureIndex(graphicsHandle, shaderRef, offset, textureUnit, textureIndex);
    }

    /**
     * The order matters: a shader that was never added also has handle 0, and must report "not
     * added" rather than "destroyed".
     */
    private void checkThatShaderExists() {
        if (shaderRef < 0) {
            throw new IllegalStateException("Cannot use shader before it is added to a MapGraphics");
        }

        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot use shader after it or the MapsGraphic that owns it has been destroyed");
        }
    }

    /**
     * Clears the reference to the graphics so this can't be used after it or the MapsGraphics that owns it has been
     * destroyed.
     */
    void clearGraphics() {
        graphicsHandle = 0;
    }

    /**
     * Returns a reference to the shader that is managed by its MapsGraphics
     */
    int getShaderRef() {
        return shaderRef;
    }

    /**
     * Sets the shader reference and graphics reference for this shader.
     *
     * @param shaderRef reference to the shader managed by the MapsGraphics
     * @param graphicsHandle to the MapsGraphics that owns the shader
     */
    void setGraphicsReferences(int shaderRef, long graphicsHandle) {
        // A non-negative ref together with a nonzero handle is what lets the checked methods run.
        this.shaderRef = shaderRef;
        this.graphicsHandle = graphicsHandle;
    }

    /**
     * Returns the graphicsHandle to the MapsGraphics managing the Shader, or 0 if it has been destroyed
     */
    long getGraphicsHandle() {
        return graphicsHandle;
    }

    private void checkNotNull(@Nullable Object ref, String message) {
        if (ref == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * @param shaderGraphicsHandle the handle to the graphics object that manages the shader
     * @param shaderRef the reference to the shader in the shader graphics
     * @param shader the Java shader object
     * @param vertexShaderSrc the source code for the vertex shader
     * @param fragmentShaderSrc the source code for the fragment shader
     */
    @VisibleForTesting
    static native void compile(long shaderGraphicsHandle, int shaderRef, Shader shader, String vertexShaderSrc, String fragmentShaderSrc);

    /**
     * Deletes the shader from the OpenGL thread
     * @param graphicsHandle the handle to the graphics object
     * @param shaderRef the reference to the shader
     */
    @VisibleForTesting
    static native void destroy(long graphicsHandle, int shaderRef);

    /**
     * Adds a vertex attribute to the shader that will be passed into the shader's program
     * @param graphicsHandle the handle to the graphics object that manages the shader
     * @param shaderRef the reference to the shader object to add an attribute to
     * @param name the name of the vertex attribute in the program
     * @param size the size of the vertex attribute to add
     * @param offset the offset within an OpenGL context to address this vertex attribute
     */
    @VisibleForTesting
    static native void addVertexAttribute(long graphicsHandle, int shaderRef, String name, int size, long offset);

    /**
     * Adds a uniform attribute to the shader that will be passed into the shader's program
     * @param graphicsHandle the handle to the graphics object managing the shader
     * @param shaderRef the reference to the shader object to add an attribute to
     * @param name the name of the uniform attribute in the program
     * @param size the size of the uniform attribute
     * @param type the type of the uniform attribute
     */
    @VisibleForTesting
    static native void addUniformAttribute(long graphicsHandle, int shaderRef, String name, int size, int type);

    /**
     * Sets the uniform texture index to use during rendering.
     * @param graphicsHandle the handle to the graphics object managing the shader
     * @param shaderRef the reference to the underlying native shader object
     * @param offset the offset into the uniform context referring to the texture index value.
     * @param textureUnit the gl texture unit
     * @param textureIndex the texture index to use
     */
    @VisibleForTesting
    static native void setUniformTextureIndex(long graphicsHandle, int shaderRef, long offset, int textureUnit, int textureIndex);

    protected native long createNative(long graphicsHandle);

    /**
     * Hook for subclasses, given the handle of the native uniform data once it has been created.
     * @param uniformDataHandle the handle to the uniform data's native counter part
     */
    protected void onUniformDataCreated(long uniformDataHandle) {
        // nothing to do here, but subclasses may want to do more.
    }
}
