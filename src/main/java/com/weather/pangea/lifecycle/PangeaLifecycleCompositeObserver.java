/*
 * Forwards Android lifecycle events to a set of attached observers: ON_CREATE maps to start,
 * ON_START to resume, ON_STOP to pause and ON_DESTROY to destroy. attachObserver also replays the
 * events a late observer missed, based on the lifecycle's current state. The observer set is
 * shared by the event methods and the attach and detach methods without synchronization.
 */
package com.weather.pangea.lifecycle;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.RestrictTo;

import com.weather.pangea.internal.Preconditions;

import java.util.Collection;
import java.util.HashSet;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A composite observer that allows attaching arbitrary observers and forwarding the corresponding lifecycle events to
 * them.
 *
 * This class is <b>NOT</b> thread safe.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@NotThreadSafe
public class PangeaLifecycleCompositeObserver implements LifecycleObserver, PangeaLifecycleObserver {
    /**
     * A HashSet stores an observer once per equals, and its iteration order, which is the order
     * events reach observers, is unspecified.
     */
    private final Collection<PangeaLifecycleObserver> observers = new HashSet<>();
    /**
     * Read only by attachObserver, to find the state to replay.
     */
    private final Lifecycle lifecycle;

    public PangeaLifecycleCompositeObserver(Lifecycle lifecycle) {
        this.lifecycle = Preconditions.checkNotNull(lifecycle, "lifecycle cannot be null");
    }


    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void start() {
        // Attaching or detaching from inside a callback changes the set during this loop, which
        // the fail-fast HashSet iterator may reject with ConcurrentModificationException.
        for (PangeaLifecycleObserver observer : observers) {
            observer.start();
        }
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void resume() {
        for (PangeaLifecycleObserver observer : observers) {
            observer.resume();
        }
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void pause() {
        for (PangeaLifecycleObserver observer : observers) {
            observer.pause();
        }
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        for (PangeaLifecycleObserver observer : observers) {
            observer.destroy();
        }
    }

    public void attachObserver(PangeaLifecycleObserver observer) {
        observers.add(Preconditions.checkNotNull(observer, "observer can not be null"));

        Lifecycle.State currentState = lifecycle.getCurrentState();
        // Replays the missed events. For example, if the lifecycle is CREATED but not STARTED, the
        // observer gets start then pause; if it is STARTED or RESUMED, it gets start then resume;
        // before CREATED, it gets nothing.
        if (currentState.isAtLeast(Lifecycle.State.CREATED)) {
            observer.start();
            if (currentState.isAtLeast(Lifecycle.State.STARTED)) {
                observer.resume();
            } else {
                observer.pause();
            }
        }
    }

    public void detachObserver(PangeaLifecycleObserver observer) {
        // Removing sends no destroy, and removing an observer that is not attached does nothing.
        observers.remove(observer);
    }
}
