package com.weather.pangea.model.overlay;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Something drawn over the map by an {@code OverlayRenderer}: a marker, a line or an area. An overlay made for a
 * feature or a cluster carries it as its data, so that whoever is told the overlay was touched knows what it shows.
 */
@NotThreadSafe
public abstract class Overlay {
    private float opacity = 1f;
    @Nullable
    private Object data;

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        Preconditions.checkArgument(opacity >= 0f && opacity <= 1f, "opacity must be between 0 and 1");
        this.opacity = opacity;
    }

    @CheckForNull
    public Object getData() {
        return data;
    }

    public void setData(@Nullable Object data) {
        this.data = data;
    }
}
