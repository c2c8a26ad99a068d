package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Represents a target in the map graphics engine that can be used to encode Meshes,
 * Shaders, and Textures for rendering against a common Camera setting.
 */
@NotThreadSafe
public class RenderTarget {
    private final Texture texture;
    private final int renderTargetRef;
    private RenderCallback renderCallback;
    /**
     * This is 0 after clearGraphics. Every public method except getTexture and takeTexture checks
     * it first.
     */
    private long graphicsHandle;
    /**
     * Only ever goes from true to false, through takeTexture. It decides whether destroy also
     * destroys the texture.
     */
    private boolean ownsTexture;

    /**
     * Package protected constructor to allow only MapsGraphics to call this.
     * @param graphicsHandle the native handle of the MapsGraphics that is creating this
     * @param renderTargetRef the index into the list of render targets in the native MapsGraphics
     * @param ownsTexture true iff the native render target created the texture whose handle was passed in
     * @param texture the handle to the texture managed by the RenderTarget
     */
    RenderTarget(long graphicsHandle, int renderTargetRef, boolean ownsTexture, Texture texture) {
        this.ownsTexture = ownsTexture;
        this.texture = texture;
        this.renderTargetRef = renderTargetRef;
        this.graphicsHandle = graphicsHandle;

        // The fields are assigned before this check, but the exception still keeps a target with a
        // null texture from being returned.
        if (texture == null) {
            throw new NullPointerException("texture cannot be null");
        }
    }

    /**
     * Sets a callback that is called once, when the render target has completed rendering.
     * Passing null clears the callback.
     *
     * @param callback to be called once rendering is complete.
     * @throws IllegalStateException if the MapsGraphics that created the RenderTarget has already been destroyed
     */
    public void setRenderCallback(@Nullable RenderCallback callback) {
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot use render target after MapsGraphics that created it has been destroyed");
        }

        // The Java field is stored first. The native side is then told to clear the callback, or
        // to arm it with this target.
        renderCallback = callback;
        if (callback == null) {
            clearCallback(graphicsHandle, renderTargetRef);
        } else {
            initializeCallback(graphicsHandle, renderTargetRef, this);
        }
    }

    /**
     * Destroys the render target. The render target's texture will also be destroyed if it is
     * still owned by the RenderTarget.
     * @throws IllegalStateException if the MapsGraphics that created the RenderTarget has been destroyed
     */
    public void destroy() {
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot destroy render target after MapsGraphics that created it has been destroyed");
        }

        // The texture is destroyed before the native target. After takeTexture the caller must
        // destroy it.
        if (ownsTexture) {
            texture.destroy();
        }
        destroy(graphicsHandle, renderTargetRef);
    }

    /**
     * Adds a RenderPrimitive to the RenderTarget.
     * @param primitive the primitive to render
     * @param renderOrder a value denoting when it will render in the Z-order
     * @throws IllegalStateException if the MapsGraphics that created the RenderTarget has been destroyed
     */
    public void addRenderPrimitive(RenderPrimitive primitive, int renderOrder){
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot use render target after MapsGraphics that created it has been destroyed");
        }

        addRenderPrimitive(graphicsHandle, renderTargetRef, primitive.getHandle(), renderOrder);
    }

    /**
     * Returns the texture associated with the RenderTarget
     */
    public Texture getTexture() {
        return texture;
    }

    /**
     * Transfers ownership of the RenderTarget's texture to the caller. After calling this,
     * destroying the RenderTarget no longer destroys the texture, while
     * {@link RenderTarget#getTexture()} still returns it.
     *
     * @return the texture of this RenderTarget
     * @throws IllegalStateException if the RenderTarget is not the owner of the texture
     */
    public Texture takeTexture() {
        if (!ownsTexture) {
            throw new IllegalStateException("Cannot take ownership of a texture not owned by this RenderingTarget.");
        }
        // Ownership moves only once; a second call throws.
        ownsTexture = false;
        return texture;
    }

    /**
     * Returns true iff the RenderTarget has gone through all of its state transitions for the next
     * available render, and therefore the texture contains the most recent content rendered for the
     * RenderTarget.
     *
     * @throws IllegalStateException if the MapsGraphics that created the RenderTarget has been destroyed
     */
    public boolean isReady() {
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot use render target after MapsGraphics that created it has been destroyed");
        }

        return isReady(graphicsHandle, renderTargetRef);
    }

    /**
     * Prevents this RenderTarget instance from being used.
     */
    void clearGraphics() {
        // From now on every checked method throws IllegalStateException. The texture and the
        // reference are kept.
        graphicsHandle = 0;
    }

    /**
     * Returns a reference to the native object that is obtained from MapsGraphics
     */
    int getRenderTargetRef() {
        return renderTargetRef;
    }

    /**
     * Returns the graphicsHandle to the graphics object that created this
     */
    long getGraphicsHandle() {
        return graphicsHandle;
    }

    /**
     * Returns true iff the RenderTarget owns its texture.
     */
    boolean isTextureOwner() {
        return ownsTexture;
    }

    /**
     * Invokes the pending render callback once and then clears it.
     */
    final void onRenderComplete() {
        // The field is cleared before the call, so each setRenderCallback fires at most once. A
        // callback that sets a new callback from inside onRenderCompletion keeps the new one.
        RenderCallback callback = renderCallback;
        if (callback != null) {
            renderCallback = null;
            callback.onRenderCompletion(this);
        }
    }

    /**
     * Clears the callback from the native thread
     * @param graphicsHandle the handle to the map graphics
     * @param renderTargetRef the index of the render target against which to set the callback
     */
    @VisibleForTesting
    static native void clearCallback(long graphicsHandle, int renderTargetRef);

    /**
     * Sets the callback on the render target so that when rendering is complete it will execute
     * the call back if it has been set.
     * @param graphicsHandle the native handle to the map graphics
     * @param renderTargetRef the index of the render target against which to set the callback
     * @param renderTarget the java render target object
     */
    @VisibleForTesting
    static native void initializeCallback(long graphicsHandle, int renderTargetRef, RenderTarget renderTarget);

    /**
     * Destroys the native render target
     * @param graphicsHandle the native handle to the map graphics
     * @param renderTargetRef the index of the render target that this class holds
     */
    @VisibleForTesting
    static native void destroy(long graphicsHandle, int renderTargetRef);

    /**
     * Adds the render primitive to the render target at a specified render order
     * @param graphicsHandle the native handle to the map graphics
     * @param renderTargetRef the index of the render target that this class holds
     * @param primitiveHandle the handle to the render primitive
     * @param renderOrder the order in which the primitive will be rendered
     */
    @VisibleForTesting
    static native void addRenderPrimitive(long graphicsHandle, int renderTargetRef, long primitiveHandle, int renderOrder);

    /**
     * Returns true iff the render target has gone through all of its state transitions for the next
     * available render, and therefore the texture contains the most recent content rendered for the
     * render target.
     */
    @VisibleForTesting
    static native boolean isReady(long graphicsHandle, int renderTargetRef);
}
