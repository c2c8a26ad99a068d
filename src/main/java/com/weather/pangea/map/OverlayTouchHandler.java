/*
 * Turns map touch and long-touch events from the EventBus into overlay or vector touch events. It
 * asks the layer finder for the topmost hit at the touch location and posts one event for the
 * result. Events arrive only between register and unregister, and are delivered on the main
 * thread.
 */
package com.weather.pangea.map;

import com.weather.pangea.event.MapLongTouchEvent;
import com.weather.pangea.event.MapTouchEvent;
import com.weather.pangea.event.OverlayLongTouchedEvent;
import com.weather.pangea.event.OverlayTouchedEvent;
import com.weather.pangea.event.VectorLongTouchedEvent;
import com.weather.pangea.event.VectorTouchedEvent;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NotThreadSafe
public class OverlayTouchHandler {
    private final EventBus eventBus;
    private final LayerVectorOverlayFinder vectorOverlayFinder;

    OverlayTouchHandler(EventBus eventBus, LayerVectorOverlayFinder vectorOverlayFinder) {
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
        this.vectorOverlayFinder = Preconditions.checkNotNull(vectorOverlayFinder, "vectorOverlayFinder cannot be null");
    }


    /**
     * Must be called before any touch is handled.
     */
    void register() {
        eventBus.register(this);
    }

    void unregister() {
        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTouch(final MapTouchEvent mapTouchEvent) {
        // A null result means no layer reported a hit at this location.
        final TouchedFeatureResult result = vectorOverlayFinder.findTouchedAt(mapTouchEvent.getCenterLatLng());
        if (result != null) {
            // Results come from factories that set exactly one of overlay and vector, so at most
            // one event is posted per touch.
            if (result.getOverlay() != null) {
                eventBus.post(new OverlayTouchedEvent(result.getOverlay(), mapTouchEvent));
            } else if (result.getVector() != null) {
                eventBus.post(new VectorTouchedEvent(result.getVector(), mapTouchEvent));
            }
        }
    }

    /**
     * Mirrors onTouch but posts the long-touch variants, carrying the original long-touch event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLongTouch(final MapLongTouchEvent mapLongTouchEvent) {
        final TouchedFeatureResult result = vectorOverlayFinder.findTouchedAt(mapLongTouchEvent.getCenterLatLng());
        if (result != null) {
            if (result.getOverlay() != null) {
                eventBus.post(new OverlayLongTouchedEvent(result.getOverlay(), mapLongTouchEvent));
            } else if (result.getVector() != null) {
                eventBus.post(new VectorLongTouchedEvent(result.getVector(), mapLongTouchEvent));
            }
        }
    }
}
