package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.render.overlay.OverlayRenderer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Base builder for layers rendered with an {@link OverlayRenderer}.
 */
@NotThreadSafe
public abstract class AbstractOverlayRenderedLayerBuilder<BuilderT extends AbstractOverlayRenderedLayerBuilder<BuilderT>> {

    /**
     * The config is required and fixed for the life of the builder; subclasses read it through
     * getPangeaConfig.
     */
    private final PangeaConfig pangeaConfig;

    private OverlayRenderer renderer;

    /**
     * May stay null; getLayerId then returns null.
     */
    private String layerId;

    /**
     * Defaults to 0 when never set.
     */
    private float opacityThreshold;

    private OverlaysSet overlaysSet;

    /**
     * Initializes a new instance of {@link AbstractOverlayRenderedLayerBuilder}
     *
     * @param pangeaConfig the environmental configuration used when building the layer
     */
    protected AbstractOverlayRenderedLayerBuilder(final PangeaConfig pangeaConfig) {
        // The config is checked first, because the overlays set below reads its event bus.
        this.pangeaConfig = Preconditions.checkNotNull(pangeaConfig, "pangeaConfig cannot be null");
        // Created eagerly. The package-private setOverlaysSet can replace it and does not
        // null-check the new value.
        overlaysSet = new OverlaysSet(pangeaConfig.getEventBus());
    }

    /**
     * Sets the renderer that will be used to render the overlay layer. This is required.
     *
     * @param renderer the renderer used to render the layer
     * @return {@code this} builder
     */
    public BuilderT setRenderer(final OverlayRenderer renderer) {
        this.renderer = Preconditions.checkNotNull(renderer, "renderer cannot be null");
        return getThis();
    }

    /**
     * Sets the ID for the built {@link Layer}.
     *
     * @param layerId unique ID for the {@link Layer} to be built
     * @return {@code this} builder
     */
    public BuilderT setLayerId(@Nullable final String layerId) {
        this.layerId = layerId;
        return getThis();
    }

    /**
     * Sets the alpha (opacity) threshold below which the built {@link Layer} will not be rendered.
     *
     * @param opacityThreshold the transparency threshold below which rendering will be skipped
     * @return {@code this} builder
     */
    public BuilderT setOpacityThreshold(final float opacityThreshold) {
        // No range check is done on the threshold.
        this.opacityThreshold = opacityThreshold;
        return getThis();
    }

    /**
     * Sets the overlays set that will be used to provide overlays to the layer being built.
     *
     * @param overlaysSet the overlays set to be used in the layer
     * @return {@code this} builder
     */
    BuilderT setOverlaysSet(final OverlaysSet overlaysSet) {
        this.overlaysSet = overlaysSet;
        return getThis();
    }

    /**
     * Returns the {@link PangeaConfig} that will be associated with the layer during the build
     * process.
     *
     * @return the {@link PangeaConfig} that will be associated with the layer during the build
     * process
     */
    PangeaConfig getPangeaConfig() {
        return pangeaConfig;
    }

    /**
     * Returns the {@link OverlayRenderer} that will be used to render the layer.
     *
     * @return the {@link OverlayRenderer} that will be used to render the layer
     */
    @CheckForNull
    OverlayRenderer getRenderer() {
        return renderer;
    }

    /**
     * Returns the given layer ID. This may be {@code null} if no such ID was provided by the user.
     *
     * @return the given layer ID
     */
    @CheckForNull
    String getLayerId() {
        return layerId;
    }

    /**
     * Returns the set alpha threshold below which the built {@link Layer} will not render.
     */
    float getOpacityThreshold() {
        return opacityThreshold;
    }

    /**
     * Returns the {@link OverlaysSet} to be built into the layer.
     *
     * @return the {@link OverlaysSet} to be built into the layer
     */
    OverlaysSet getOverlaysSet() {
        return overlaysSet;
    }

    /**
     * Validate that any required (by abstract subclasses) state is present so that it can be built
     * into a {@link Layer} safely. Must be overridden if there is non-abstract class-specific
     * builder state that also needs to be validated before the build operation (in addition to
     * this abstract validation).
     *
     * @throws IllegalStateException if any of the configured state is invalid
     */
    protected void validateBuildState() {
        // The renderer is the only state this class requires; overriding methods add their own
        // checks.
        Preconditions.checkState(renderer != null, "Cannot build a OverlayLayer without a renderer");
    }

    /**
     * Override this to let the 1-parent-level-up abstract class know the actual builder type so
     * that it can return the actual builder subclass instance from all of the setter methods.
     *
     * @return {@code this} actual {@link AbstractOverlayRenderedLayerBuilder} instance.
     */
    protected abstract BuilderT getThis();
}
