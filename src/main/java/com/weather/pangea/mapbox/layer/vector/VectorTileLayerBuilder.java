package com.weather.pangea.mapbox.layer.vector;

import com.mapbox.mapboxsdk.maps.MapView;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;

import java.util.Collections;
import java.util.UUID;

import javax.annotation.concurrent.NotThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkArgument;
import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.internal.Preconditions.checkState;

/**
 * Builds a {@link VectorTileLayer}.
 */
@NotThreadSafe
public class VectorTileLayerBuilder extends AbstractVectorTileLayerBuilder<VectorTileLayerBuilder, VectorTileLayer> {
    /**
     * Levels of detail are accepted in the inclusive range 0 to 21 by both setters.
     */
    private static final int MIN_LOD = 0;
    private static final int MAX_LOD = 21;

    private int minLod = MIN_LOD;
    private int maxLod = MAX_LOD;
    private String urlTemplate;

    /**
     * Constructs VectorTileLayerBuilder.
     *
     * @param pangeaConfig the PangeaConfig.
     * @param mapView      the MapView.
     */
    public VectorTileLayerBuilder(final PangeaConfig pangeaConfig, final MapView mapView) {
        super(pangeaConfig, mapView);
    }

    /**
     * Sets the url needed to fetch a MVT. This can contain placeholders surrounded by curly brackets (e.g., {x}) to tell the Layer
     * where to replace the x, y, z, and other required constants.
     *
     * @param urlTemplate the url template
     * @return this builder, for chaining
     */
    public VectorTileLayerBuilder setUrlTemplate(final String urlTemplate) {
        this.urlTemplate = checkNotNull(urlTemplate, "urlTemplate cannot be null.");
        return this;
    }

    /**
     * Sets the minimum level of detail for which to render this layer.
     *
     * @param minLod the minimum level of detail
     * @return this builder, for chaining
     */
    public VectorTileLayerBuilder setMinimumLod(final int minLod) {
        // Each setter checks only its own range. min <= max is checked at build, so the two can be
        // set in either order.
        checkArgument(minLod >= MIN_LOD && minLod <= MAX_LOD, "minLod must be between " + MIN_LOD + " and " + (MAX_LOD + 1));
        this.minLod = minLod;
        return this;
    }

    /**
     * Sets the max level of detail for which to render this layer.
     *
     * @param maxLod the maximum level of detail
     * @return this builder, for chaining
     */
    public VectorTileLayerBuilder setMaximumLod(final int maxLod) {
        checkArgument(maxLod >= MIN_LOD && maxLod <= MAX_LOD, "maxLod must be between " + MIN_LOD + " and " + (MAX_LOD + 1));
        this.maxLod = maxLod;
        return this;
    }

    /**
     * Sets the coverage bounds for this layer.
     *
     * @param coverageBounds the coverage bounds for this layer.
     * @return this builder, for chaining
     * @deprecated Call {@link #setLayerBounds(LatLngBounds)} instead.
     */
    @Deprecated
    public VectorTileLayerBuilder setCoverageBounds(final LatLngBounds coverageBounds) {
        setLayerBounds(checkNotNull(coverageBounds, "bounds cannot be null."));
        return this;
    }

    private void validateBuildState() {
        // A preset renderer lets build proceed without a url template or a layer group filler.
        checkState((urlTemplate != null && !urlTemplate.isEmpty()) || getRenderer() != null, "Cannot build a VectorTileLayer without a url template.");
        checkState(getLayerGroupFiller() != null || getRenderer() != null, "Cannot build a VectorTileLayer without a layerGroupFiller.");
        checkState(minLod <= maxLod, "Cannot build a VectorTileLayer with a minLod greater than the maxLod");
    }

    private void createDefaultValues() {
        if (getLayerId() == null) {
            setLayerId("VectorTiles-" + UUID.randomUUID());
        }
        // An existing renderer is reconfigured on every build. Its levels of detail and coverage
        // bounds are overwritten with this builder's values.
        VectorTileRenderer renderer = getRenderer();
        if (renderer == null) {
            renderer = new VectorTileRenderer(getMapView(), getLayerGroupFiller(), getMapboxResourceHandler());
        }
        renderer.setMinLevelOfDetail(minLod);
        renderer.setMaxLevelOfDetail(maxLod);
        renderer.setCoverageBounds(getLayerBounds());
        // Templates are replaced only when a non-empty url is set, so a preset renderer otherwise
        // keeps its own templates.
        if (urlTemplate != null && !urlTemplate.isEmpty()) {
            renderer.setSourceUrlTemplates(Collections.singletonList(Collections.singletonList(urlTemplate)));
        }
        // Stored back, so later builds reuse and reconfigure this same renderer.
        setRenderer(renderer);
    }

    /**
     * Creates the Layer based on builder's configuration. The builder can still be modified and re-used after
     * this method is called.
     *
     * @return A new instance of {@link VectorTileLayer}
     */
    @Override
    public VectorTileLayer build() {
        validateBuildState();
        createDefaultValues();
        return new VectorTileLayer(this);
    }

    @Override
    VectorTileLayerBuilder getBuilder() {
        return this;
    }
}
