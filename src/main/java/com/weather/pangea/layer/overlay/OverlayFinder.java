package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.model.overlay.Overlay;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * A layer whose drawn overlays can be found at a position, e.g. where the map was touched.
 */
public interface OverlayFinder {
    /**
     * @return the top-most overlay at the position, null if there is none
     */
    @CheckForNull
    Overlay findOverlayTouchedAt(LatLng position);

    List<Overlay> findOverlaysAt(LatLng position);
}
