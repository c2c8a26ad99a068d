package com.weather.pangea.layer.internal;

import android.support.annotation.RestrictTo;

import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerLoadingEvent;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.LayerLoadingState;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the time a layer is loading and whether its data for that time is loaded, and posts a
 * {@link LayerLoadingEvent} or {@link LayerLoadedEvent} each time that state changes.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@ThreadSafe
public class LayerLoadingStateHolder {
    private final Layer layer;
    private final EventBus eventBus;

    @GuardedBy("this")
    private long loadTime = -1L;
    @GuardedBy("this")
    private LayerLoadingState currentState = LayerLoadingState.LOADED;

    public LayerLoadingStateHolder(Layer layer, EventBus eventBus) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
    }

    public synchronized LayerLoadingState getCurrentState() {
        return currentState;
    }

    /**
     * @return the time being loaded, -1 when there is none
     */
    public synchronized long getLoadTime() {
        return loadTime;
    }

    /**
     * Sets the time being loaded and the state of its data.
     */
    public synchronized void setLoadTime(long loadTime, LayerLoadingState state) {
        this.loadTime = loadTime;
        changeState(state);
    }

    /**
     * Sets the state of the data of a time, if that is the time being loaded.
     */
    public synchronized void updateStatusForTime(long time, LayerLoadingState state) {
        if (time == loadTime) {
            changeState(state);
        }
    }

    @GuardedBy("this")
    private void changeState(LayerLoadingState state) {
        if (currentState != Preconditions.checkNotNull(state, "state cannot be null")) {
            currentState = state;
            eventBus.post(state == LayerLoadingState.LOADED ? new LayerLoadedEvent(layer) : new LayerLoadingEvent(layer));
        }
    }
}
