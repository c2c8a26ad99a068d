package com.weather.pangea.mapbox.layer.vector;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.layer.AbstractLayer;
import com.weather.pangea.layer.overlay.FeatureFinder;
import com.weather.pangea.layer.overlay.VectorFinder;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;
import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * The base class responsible for providing functionality that is shared amongst all vector tiles layers. Should not be used
 * on its own.
 */
@NotThreadSafe
class AbstractVectorTileLayer extends AbstractLayer<VectorTileRenderer> implements VectorFinder, FeatureFinder {
    /**
     * Consulted only by findVectorTouchedAt; findVectorsAt and findFeaturesAt do not check it.
     */
    private final boolean clickable;

    /**
     * Constructs AbstractVectorTileLayer.
     *
     * @param layerId   the id of the layer.
     * @param renderer  the renderer responsible for rendering the vectors of the layer.
     * @param clickable set to true if the clicking is enabled.
     */
    protected AbstractVectorTileLayer(final String layerId,
                                      final VectorTileRenderer renderer,
                                      final boolean clickable) {
        super(layerId, renderer);
        this.clickable = clickable;
    }

    /**
     * Locates the vector that has been "touched" for the given location. Returns the topmost vector of all the rendered vectors.
     *
     * @param latLng the point at which a vector is being queried.
     * @return The Feature object representing the vector or null.
     */
    @Override
    @CheckForNull
    public Feature findVectorTouchedAt(final LatLng latLng) {
        // A hidden or non-clickable layer answers null without asking the renderer.
        if (clickable && isVisible()) {
            Feature vectorTouchedAt = renderer.getVectorTouchedAt(latLng);
            if (vectorTouchedAt != null) {
                // Only an actual hit is tagged with this layer, so callers can tell which layer
                // produced the feature.
                vectorTouchedAt.setLayer(this);
            }
            return vectorTouchedAt;
        }
        return null;
    }

    /**
     * Locates the vectors that has been "touched" for the given location. Returns all the vectors that underlie the point touched
     * by the user.
     *
     * @param latLng the point at which a vector is being queried.
     * @return The Feature object list representing the vector
     */
    @Override
    public List<Feature> findVectorsAt(final LatLng latLng) {
        // Hidden layers return an immutable empty list. Visible layers return the renderer's own
        // list, with each entry tagged with this layer.
        if (!isVisible()) {
            return Collections.emptyList();
        }
        List<Feature> vectors = renderer.getVectorsAt(latLng);
        for (Feature vector : vectors) {
            vector.setLayer(this);
        }
        return vectors;
    }

    /**
     * Returns all vectors, shapes, that intersects with the given LatLngBounds.
     *
     * @param latLngBounds rectangular region
     * @return list of vectors that intersects with the given LatLngBounds.
     */
    @Override
    public Collection<Feature> findFeaturesAt(final LatLngBounds latLngBounds) {
        // Every renderer result is tested again with intersects, and only the passing features are
        // kept and tagged. Features that fail keep whatever layer they had. This query checks
        // neither visibility nor clickable.
        final List<Feature> vectors = renderer.getVectorsAt(latLngBounds);
        final Collection<Feature> featuresAt = new ArrayList<>(vectors.size());
        for (final Feature vector : vectors) {
            if (vector.intersects(latLngBounds)) {
                featuresAt.add(vector);
                vector.setLayer(this);
            }
        }
        return featuresAt;
    }
}
