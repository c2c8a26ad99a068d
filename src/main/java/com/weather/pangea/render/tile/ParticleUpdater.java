/*
 * Pushes per-frame data to the attached particle system: the wind/temperature bitmap with its
 * geographic region, and a speed range scaled by uvScale. When a system is attached, its own speed
 * range is read once as the base, and each later setUvScale scales from that base, so scales
 * replace each other rather than compound. With no system attached, setUvScale only records the
 * value for the next attach.
 */
package com.weather.pangea.render.tile;

import android.graphics.Bitmap;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Manages updating and synchronizing all the things that change per frame like the bitmap and wind speed UV scale.
 */
@NotThreadSafe
class ParticleUpdater {
    private static final float DEFAULT_UV_SCALE = 1.0f;

    private float uvScale = DEFAULT_UV_SCALE;
    private @Nullable
    MapGraphics.ParticleSystem particleSystem;
    private float[] speedRange;

    void setParticleSystem(final @Nullable MapGraphics.ParticleSystem particleSystem) {
        this.particleSystem = particleSystem;
        if (particleSystem != null) {
            // For example, a base range of [2, 10] with uvScale 0.5 is sent as 1 to 5.
            this.speedRange = particleSystem.getSpeedRange();
            particleSystem.setSpeedRange(this.speedRange[0] * uvScale, this.speedRange[1] * uvScale);
        }
    }

    /**
     * uvtBounds is required even when uvtMap is null. A null map disables the system; a non-null
     * map also sets both the UV and temperature regions as west, south, east, north and enables
     * it.
     */
    void setUvt(@Nullable final Bitmap uvtMap, final LatLngBounds uvtBounds) {
        Preconditions.checkNotNull(uvtBounds, "uvtBounds cannot be null");
        if (this.particleSystem != null) {
            if (uvtMap != null) {
                particleSystem.setUvt(uvtMap);
                particleSystem.setUvMapRegion((float) uvtBounds.getSouthWest().getLongitude(),
                                              (float) uvtBounds.getSouthWest().getLatitude(),
                                              (float) uvtBounds.getNorthEast().getLongitude(),
                                              (float) uvtBounds.getNorthEast().getLatitude());
                particleSystem.setTemperatureMapRegion((float) uvtBounds.getSouthWest().getLongitude(),
                                                       (float) uvtBounds.getSouthWest().getLatitude(),
                                                       (float) uvtBounds.getNorthEast().getLongitude(),
                                                       (float) uvtBounds.getNorthEast().getLatitude());
                particleSystem.enable();
            } else {
                particleSystem.disable();
            }
        }
    }

    void setUvScale(final float uvScale) {
        // Zero is allowed and collapses the range to 0 to 0.
        Preconditions.checkArgument(uvScale >= 0.0f, "uvScale cannot be negative.");
        this.uvScale = uvScale;
        if (particleSystem != null) {
            // speedRange is set whenever particleSystem is non-null, so the base is present here.
            particleSystem.setSpeedRange(this.speedRange[0] * uvScale, this.speedRange[1] * uvScale);
        }
    }
}
