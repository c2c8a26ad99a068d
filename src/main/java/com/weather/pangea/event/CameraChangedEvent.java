package com.weather.pangea.event;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * Posted by the map when its camera moved: what the map now shows.
 */
@Immutable
public class CameraChangedEvent {
    private final ScreenBounds screenBounds;

    public CameraChangedEvent(ScreenBounds screenBounds) {
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
    }

    public ScreenBounds getScreenBounds() {
        return screenBounds;
    }

    @Override
    public String toString() {
        return "CameraChangedEvent{" + "screenBounds=" + screenBounds + '}';
    }
}
