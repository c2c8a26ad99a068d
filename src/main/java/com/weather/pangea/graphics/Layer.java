package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Wraps a native layer addressed by handle; callers must confine each instance to one thread.
 */
@NotThreadSafe
public abstract class Layer {
    /**
     * Held only on the Java side and never passed to the native layer.
     */
    private boolean animated = false;

    static {
        LibraryLoader.loadLibrary();
    }

    private final long handle;

    /**
     * A zero handle is rejected, so every instance refers to a nonzero native reference.
     */
    protected Layer(long handle) {
        if (handle == 0) {
            throw new IllegalArgumentException("Cannot create layer with a null reference");
        }
        this.handle = handle;
    }

    /**
     * Inform the layer of the desired LoD
     *
     * @param lod desired level of detail
     */
    public void setLodToRender(int lod) {
        setLod(handle, lod);
    }

    /**
     * Inform the layer of the relevant time for the data at this moment
     *
     * @param currentTime      the relevant time of the data
     * @param currentTimeRange the timeRange of the data
     */
    public void setCurrentTime(long currentTime, long currentTimeRange) {
        setCurrentTime(handle, currentTime, currentTimeRange);
    }

    /**
     * Inform the layer the relevant time is removed
     *
     * @param removedTime the relevant time removed
     */
    public void removeTime(long removedTime) {
        removeTime(handle, removedTime);
    }

    protected long getHandle() {
        return handle;
    }

    /**
     * Set if this layer should get animation ticks
     *
     * @param animated true if the layer wants animation ticks
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * @return true if this layer is animated or its native layer needs to be updated.
     */
    public boolean needsUpdate() {
        // Short-circuits: when animated is true the native layer is not queried.
        return animated || needsUpdate(handle);
    }

    /**
     * Destroys the native layer.
     */
    public void destroy() {
        // The handle is neither cleared nor flagged, so the layer must not be used after this
        // call.
        destroy(handle);
    }

    public void setOpacity(float opacity){
    }
    @VisibleForTesting
    static native void destroy(long handle);

    @VisibleForTesting
    static native boolean needsUpdate(long handle);

    @VisibleForTesting
    static native void setLod(long handle, int lod);

    @VisibleForTesting
    static native void removeTime(long handle, long removedTime);

    @VisibleForTesting
    static native void setCurrentTime(long handle, long currentTime, long currentTimeRange);
}
