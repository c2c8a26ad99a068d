/*
 * Immutable value pairing a touched overlay or vector feature with the layer that reported it. The
 * two static factories are the only way to create it, and each sets exactly one of overlay and
 * vector, leaving the other null. Equality and hashing cover all three fields, with null handled
 * for overlay and vector.
 */
package com.weather.pangea.map;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.overlay.Overlay;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public class TouchedFeatureResult {
    private final Overlay overlay;
    private final Feature vector;
    private final Layer owningLayer;

    public static TouchedFeatureResult forOverlay(Overlay overlay, Layer owningLayer) {
        Preconditions.checkNotNull(overlay, "overlay cannot be null");
        // Leaving the vector null is what lets callers tell the two kinds apart by null checks.
        return new TouchedFeatureResult(overlay, null, owningLayer);
    }

    public static TouchedFeatureResult forVector(Feature feature, Layer owningLayer) {
        Preconditions.checkNotNull(feature, "vector cannot be null");
        return new TouchedFeatureResult(null, feature, owningLayer);
    }

    private TouchedFeatureResult(@Nullable Overlay overlay, @Nullable Feature vector, Layer owningLayer) {
        this.overlay = overlay;
        this.vector = vector;
        // Checked here, so both factories reject a null layer.
        this.owningLayer = Preconditions.checkNotNull(owningLayer, "owningLayer cannot be null");
    }

    @CheckForNull
    public Overlay getOverlay() {
        return overlay;
    }

    @CheckForNull
    public Feature getVector() {
        return vector;
    }

    public Layer getOwningLayer() {
        return owningLayer;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TouchedFeatureResult that = (TouchedFeatureResult) o;

        // Two nulls compare equal; a null and a non-null compare unequal.
        if (overlay != null ? !overlay.equals(that.overlay) : that.overlay != null) return false;
        if (vector != null ? !vector.equals(that.vector) : that.vector != null) return false;

        return owningLayer.equals(that.owningLayer);
    }

    @Override
    public int hashCode() {
        // With a null overlay, vector hash v and layer hash l, the result is 31 * (31 * 0 + v) + l
        // = 31v + l.
        int result = overlay != null ? overlay.hashCode() : 0;
        result = 31 * result + (vector != null ? vector.hashCode() : 0);
        result = 31 * result + owningLayer.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints only the layer's id rather than the whole layer.
        return "TouchedFeatureResult{" +
                "overlay=" + overlay +
                ", vector=" + vector +
                ", owningLayer=" + owningLayer.getId() +
                '}';
    }
}
