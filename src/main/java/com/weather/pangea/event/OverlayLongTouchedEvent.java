package com.weather.pangea.event;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.overlay.Overlay;

import javax.annotation.concurrent.Immutable;

/**
 * An overlay was long touched: the top-most one under the touch.
 */
@Immutable
public class OverlayLongTouchedEvent {
    private final Overlay overlay;
    private final MapLongTouchEvent mapLongTouchEvent;

    public OverlayLongTouchedEvent(Overlay overlay, MapLongTouchEvent mapLongTouchEvent) {
        this.overlay = Preconditions.checkNotNull(overlay, "overlay cannot be null");
        this.mapLongTouchEvent = Preconditions.checkNotNull(mapLongTouchEvent, "mapLongTouchEvent cannot be null");
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public MapLongTouchEvent getMapLongTouchEvent() {
        return mapLongTouchEvent;
    }

    @Override
    public String toString() {
        return "OverlayLongTouchedEvent{" + "overlay=" + overlay + ", mapLongTouchEvent=" + mapLongTouchEvent + '}';
    }
}
