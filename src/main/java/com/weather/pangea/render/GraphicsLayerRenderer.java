package com.weather.pangea.render;

import android.support.annotation.RestrictTo;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.graphics.Layer;
import com.weather.pangea.graphics.MapGraphics;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Defines the interface for a {@link Renderer}, that is sending render commands
 * to a particular type of {@link Layer}.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@ThreadSafe
public interface GraphicsLayerRenderer extends Renderer {

    /**
     * Returns the map graphics being used by this renderer.
     *
     * @return the map graphics used by this renderer
     */
    MapGraphics getMapGraphics();

    /**
     * Re-initializes rendering engine resources after a loss of EGL/GL context.
     * Prefer {@link #recreateGraphics(PangeaConfig)}.
     */
    default void invalidateResources() {
        // Restores GL resources on the existing graphics after a context loss; recreateGraphics
        // instead tears the graphics down and builds them again.
        getMapGraphics().getGlResourceSystem().recoverFromContextLoss();
    }

    /**
     * Recreates the graphics and rendering engine after a loss of EGL/GL context. This is a blocking call.
     *
     * @param config the Pangea configuration to use
     */
    default void recreateGraphics(PangeaConfig config) {
        // Must run before initialize: destroyGraphics returns the renderer to a state where it can
        // be initialized again.
        destroyGraphics();
        initialize(config);
    }

    /**
     * Releases any resources that the renderer is holding and returns it to a state that
     * it can be initialized again.
     */
    void destroyGraphics();


    /**
     * Returns the graphics layer that represents this renderer.
     *
     * @return the graphics layer that represents this renderer
     */
    @CheckForNull
    Layer getGraphicsLayer();

    /**
     * Indicates if this renderer has updates that need to be displayed on
     * the next frame.
     *
     * @return true if this renderer has updates that need to be displayed on
     *         the next frame
     */
    boolean isRenderNeeded();
}
