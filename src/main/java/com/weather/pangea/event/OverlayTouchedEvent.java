package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.overlay.Overlay;

import javax.annotation.concurrent.Immutable;

/**
 * An overlay was touched: the top-most one under the touch.
 */
@Immutable
public class OverlayTouchedEvent {
    private final Overlay overlay;
    private final MapTouchEvent mapTouchEvent;

    public OverlayTouchedEvent(Overlay overlay, MapTouchEvent mapTouchEvent) {
        this.overlay = Preconditions.checkNotNull(overlay, "overlay cannot be null");
        this.mapTouchEvent = Preconditions.checkNotNull(mapTouchEvent, "mapTouchEvent cannot be null");
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public MapTouchEvent getMapTouchEvent() {
        return mapTouchEvent;
    }

    @Override
    public String toString() {
        return "OverlayTouchedEvent{" + "overlay=" + overlay + ", mapTouchEvent=" + mapTouchEvent + '}';
    }
}
