/*
 * Tracks a layer's current, loading and prefetch times from event-bus events and tells the owning
 * listener whenever one of them changes in a way that needs new data. Tick time events after the
 * first one only record pending times, which `updateTimeToLatestTicked` later applies.
 * Frame-changing events during animation move the loading time, and set the prefetch time, ahead
 * of the current time. Animation stop clears the prefetch time and pulls the loading time back to
 * the current time. A time of -1 means no time has been set yet.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.animation.FrameData;
import com.weather.pangea.event.AnimationStoppedEvent;
import com.weather.pangea.event.FrameChangingEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This classes main function is to listen to {@link TimeChangedEvent}(s) and {@link
 * FrameChangingEvent}(s) it receives, extract the time associated with it, and send it onto the
 * corresponding layer.
 */
@NotThreadSafe
public class AnimationTimeListener {

    private final OnTimeChangeListener changeListener;

    private long currentTime;
    private long loadingTime;
    @Nullable
    private Long prefetchTime;

    /**
     * Latest times received but possibly not yet applied; both stay -1 until the first event
     * arrives.
     */
    private long pendingCurrentTime = -1;
    private long pendingLoadingTIme = -1;

    AnimationTimeListener(OnTimeChangeListener changeListener) {
        currentTime = -1;
        loadingTime = -1;
        this.changeListener = Preconditions.checkNotNull(changeListener, "changeListener cannot be null");
    }

    long getCurrentTime() {
        return currentTime;
    }

    long getLoadingTime() {
        return loadingTime;
    }

    @CheckForNull
    Long getPrefetchTime() {
        return prefetchTime;
    }

    /**
     * Applies the times that `onTimeChanged` withheld; if no time event has arrived yet, both
     * times become -1.
     */
    void updateTimeToLatestTicked(){
        currentTime = pendingCurrentTime;
        loadingTime = pendingLoadingTIme;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTimeChanged(TimeChangedEvent timeChangedEvent) {
        long time = timeChangedEvent.getTime();
        pendingCurrentTime = time;
        pendingLoadingTIme = time;
        // The first time is always applied, so the layer has a starting time. Example: with
        // currentTime 1000, a tick at 2000 only sets the pending times, while a non-tick event at
        // 2000 applies at once and notifies.
        if (currentTime == -1 || !timeChangedEvent.isFromTick()) {
            currentTime = time;
            loadingTime = currentTime;
            changeListener.onTimeChange();
        }
    }

    @Subscribe
    public void onFrameChanging(FrameChangingEvent frameChangingEvent) {
        loadingTime = frameChangingEvent.getNewFrame().getTime();
        // Keeps the pending loading time in step with the frame, so a later
        // `updateTimeToLatestTicked` does not undo it.
        pendingLoadingTIme = loadingTime;
        final FrameData nextFrame = frameChangingEvent.getNextFrame();
        prefetchTime = (nextFrame == null) ? null : (nextFrame.getTime());
        changeListener.onTimeChange();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnimationStopped(AnimationStoppedEvent animationStoppedEvent) {
        prefetchTime = null;
        // The listener is notified only when animation left the loading time different from the
        // current time.
        if (loadingTime != currentTime) {
            loadingTime = currentTime;
            changeListener.onTimeChange();
        }
        //updating any pending time requests that happened in the interum
        pendingLoadingTIme = pendingCurrentTime;
    }

    @Override
    public String toString() {
        return "AnimationTimeListener{" +
                "currentTime=" + currentTime +
                ", loadingTime=" + loadingTime +
                ", prefetchTime=" + prefetchTime +
                '}';
    }

    interface OnTimeChangeListener {
        void onTimeChange();
    }
}
