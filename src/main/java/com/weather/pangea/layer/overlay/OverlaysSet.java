package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.overlay.Overlay;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;

/**
 * The overlays an overlay layer has handed its renderer.
 */
@NotThreadSafe
class OverlaysSet {
    private final Set<Overlay> overlays = new LinkedHashSet<>();

    OverlaysSet(EventBus eventBus) {
        // The set tells no one of its changes; the renderer answers touches
    }

    void addOverlays(Collection<? extends Overlay> toAdd) {
        overlays.addAll(toAdd);
    }

    void removeOverlays(Collection<? extends Overlay> toRemove) {
        overlays.removeAll(toRemove);
    }

    void replaceOverlays(Collection<? extends Overlay> newOverlays) {
        overlays.clear();
        overlays.addAll(newOverlays);
    }
}
