package com.weather.pangea.layer.image;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.render.image.GeoImageRenderer;

import java.util.UUID;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Self-typed builder: each setter returns BuilderT through getThis(), so chained calls keep the
 * concrete subclass type and its extra setters.
 */
@NotThreadSafe
public abstract class AbstractGeoImageLayerBuilder<BuilderT extends AbstractGeoImageLayerBuilder<BuilderT>> {

    private String layerId;

    private GeoImageRenderer renderer;

    /**
     * Defaults to zero - i.e. no minimum, the renderer will be displayed at the very lowest zoom level as well as all greater zoom levels
     */
    private int minimumZoom = 0;

    /**
     * Defaults to {@link Integer#MAX_VALUE}, i.e. no restriction, the layer will be displayed at all possible zoom levels
     */
    private int maximumZoom = Integer.MAX_VALUE;

    AbstractGeoImageLayerBuilder() {
    }

    String getLayerId() {
        return layerId;
    }

    public BuilderT setLayerId(final String layerId) {
        this.layerId = Preconditions.checkNotNull(layerId, "layerId cannot be null");

        return getThis();
    }

    GeoImageRenderer getRenderer() {
        return renderer;
    }


    public BuilderT setRenderer(final GeoImageRenderer renderer) {
        this.renderer = Preconditions.checkNotNull(renderer, "renderer cannot be null");

        return getThis();
    }

    protected void validateBuildState() {
        Preconditions.checkState(renderer != null, "Renderer cannot be null");
        // Equal minimum and maximum zoom pass this check. It runs before createDefaultValues,
        // which calls the renderer, so a null renderer fails here with a clear message.
        Preconditions.checkState(minimumZoom <= maximumZoom, "Minimum zoom should not be greater than maximum zoom");
    }

    /**
     * Called as part of building, to set any values that were not explicitly specified
     */
    protected void createDefaultValues() {
        // When no id was set, a random UUID string is used, so every built layer has an id.
        if (layerId == null) {
            layerId = UUID.randomUUID().toString();
        }

        // The zoom limits reach the renderer only here, at build time. Setting them on the builder
        // afterwards has no effect on the renderer.
        renderer.setMinimumZoom(minimumZoom);
        renderer.setMaximumZoom(maximumZoom);
    }

    public BuilderT setMinimumZoom(final int minimumZoom) {
        this.minimumZoom = minimumZoom;
        return getThis();
    }

    public BuilderT setMaximumZoom(final int maximumZoom) {
        this.maximumZoom = maximumZoom;
        return getThis();
    }

    int getMinimumZoom() {
        return minimumZoom;
    }

    int getMaximumZoom() {
        return maximumZoom;
    }

    /**
     * Subclasses return this, typed as BuilderT.
     */
    protected abstract BuilderT getThis();
}
