package com.weather.pangea.map;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.overlay.OverlayFinder;
import com.weather.pangea.layer.overlay.VectorFinder;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.overlay.Overlay;

import java.util.List;
import java.util.ListIterator;

import javax.annotation.CheckForNull;

/**
 * Finds the touched overlay or vector across all layers known to the layers manager.
 */
class LayerVectorOverlayFinder {
    private final LayersManager layersManager;

    LayerVectorOverlayFinder(LayersManager layersManager) {
        this.layersManager = Preconditions.checkNotNull(layersManager, "layersManager cannot be null");
    }

    /**
     * If the user touches overlapping features, the overlay/vector from the topmost layer is returned.
     *
     * @param centerLatLng the location where the user touched
     * @return the touched overlay or vector on top if there are many, or null if there isn't one
     */
    @CheckForNull
    TouchedFeatureResult findTouchedAt(LatLng centerLatLng) {
        // Need to reverse the order of layers so that the highest layer is touched first
        final List<Layer> all = layersManager.getLayers();
        // The iterator starts past the last element and walks backwards, so later layers in the
        // list, which sit higher on the map, are asked first. An empty list returns null.
        for (ListIterator<Layer> iterator = all.listIterator(all.size()); iterator.hasPrevious();) {
            final Layer currLayer = iterator.previous();

            // A layer implementing both OverlayFinder and VectorFinder is only asked for overlays,
            // never for vectors.
            if (currLayer instanceof OverlayFinder) {
                final OverlayFinder overlayFinder = (OverlayFinder) currLayer;
                final Overlay overlay = overlayFinder.findOverlayTouchedAt(centerLatLng);
                if (overlay != null) {
                    return TouchedFeatureResult.forOverlay(overlay, currLayer);
                }
            } else if (currLayer instanceof VectorFinder) {
                final VectorFinder vectorFinder = (VectorFinder) currLayer;
                final Feature feature = vectorFinder.findVectorTouchedAt(centerLatLng);
                if (feature != null) {
                    return TouchedFeatureResult.forVector(feature, currLayer);
                }
            }
        }
        // Reached only when no layer reports a hit.
        return null;
    }
}
