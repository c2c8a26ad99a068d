package com.weather.pangea.render.overlay;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.render.Renderer;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Draws overlays, in the order given (the last on top), and finds those drawn at a position. Changes are drawn when
 * the map host next has the layers update.
 */
public interface OverlayRenderer extends Renderer {
    void setOverlays(List<? extends Overlay> overlays);

    void addOverlay(Overlay overlay);

    void addAllOverlays(List<? extends Overlay> overlays);

    void removeOverlay(Overlay overlay);

    void removeAllOverlays(List<? extends Overlay> overlays);

    void clearOverlays();

    /**
     * @return the top-most overlay drawn at the position at least as opaque as the threshold, null if none
     */
    @CheckForNull
    Overlay getOverlayTouchedAt(LatLng position, float opacityThreshold);

    /**
     * @return the overlays drawn at the position at least as opaque as the threshold, the top-most first
     */
    List<Overlay> getOverlaysAt(LatLng position, float opacityThreshold);

    /**
     * Draws the changes made since the last call.
     */
    void processUpdates();
}
