package com.weather.pangea.model.overlay;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * An icon centred on a position.
 */
@NotThreadSafe
public class MarkerOverlay extends Overlay {
    private final LatLng position;
    private final Icon icon;

    public MarkerOverlay(LatLng position, Icon icon) {
        this.position = Preconditions.checkNotNull(position, "position cannot be null");
        this.icon = Preconditions.checkNotNull(icon, "icon cannot be null");
    }

    public LatLng getPosition() {
        return position;
    }

    public Icon getIcon() {
        return icon;
    }
}
