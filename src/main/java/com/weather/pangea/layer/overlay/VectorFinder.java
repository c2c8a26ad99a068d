package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.model.feature.Feature;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * A layer whose drawn vector features can be found at a position, e.g. where the map was touched.
 */
public interface VectorFinder {
    /**
     * @return the top-most vector at the position, null if there is none
     */
    @CheckForNull
    Feature findVectorTouchedAt(LatLng position);

    List<Feature> findVectorsAt(LatLng position);
}
