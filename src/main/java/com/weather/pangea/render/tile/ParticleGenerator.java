package com.weather.pangea.render.tile;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Handles generating particles for a 2D space. This implementation does not deal with the depth.
 */
@NotThreadSafe
class ParticleGenerator {
    private static final float MILLIS_IN_SECOND = 1000f;
    private static final float MAX_DURATION_PERCENT = 0.99f;
    /**
     * Settings are kept while no particle system is set, so setParticleSystem can replay them. A
     * null field means the value was never set and is not pushed.
     */
    private float durationScale = 1.0f;

    private @Nullable MapGraphics.ParticleSystem particleSystem;
    private @Nullable Long duration;
    private @Nullable Integer emissionRate;
    private @Nullable Integer maxNumberOfParticles;
    private @Nullable Long fadeInDuration;
    private @Nullable Long fadeOutDuration;
    private LatLngBounds clipBounds = LatLngBounds.WORLD;

    /**
     * Sets the particle system settings should be applied to. All the previous settings will be
     * applied to the particleSystem.
     *
     * @param particleSystem The new particle system the settings should apply to.
     */
    void setParticleSystem(@Nullable MapGraphics.ParticleSystem particleSystem) {
        this.particleSystem = particleSystem;
        if (particleSystem != null) {
            if (duration != null) {
                // The duration is stored in milliseconds, but the system takes seconds, so 2500 ms
                // becomes 2.5.
                particleSystem.setMaxDuration(duration / MILLIS_IN_SECOND);
            }
            if (emissionRate != null) {
                particleSystem.setEmissionRate(emissionRate);
            }
            if (maxNumberOfParticles != null) {
                particleSystem.setMaxParticleCount(maxNumberOfParticles);
            }
            // Fades must follow the max duration because their fractions are computed from
            // particleSystem.getMaxDuration().
            updateFadeInOut();
            // The duration scale and clip bounds are always pushed, even at their defaults.
            particleSystem.setDurationScale(durationScale);
            updateClipBounds();
        }
    }

    /**
     * Sets the amount of time a particle exists. The value must be greater than zero. This will also update the fadeIn/fadeOut
     * (if set), because now their percentages are different.
     *
     * @param duration The duration in milliseconds a particle should exist.
     */
    void setDuration(long duration) {
        Preconditions.checkArgument(duration > 0, "duration most be greater than 0");
        this.duration = duration;
        if (particleSystem != null) {
            particleSystem.setMaxDuration(duration / MILLIS_IN_SECOND);
            // A new duration changes what fraction of a lifetime each fade covers, so both fades
            // are recomputed.
            updateFadeInOut();
        }
    }

    /**
     * Sets the number of particles emitted per second. A rate of zero will make not particle's
     * show up.
     *
     * @param emissionRate The amount of particles emitted per second.
     */
    void setEmissionRate(int emissionRate) {
        Preconditions.checkArgument(emissionRate >= 0, "emissionRate cannot be negative");
        this.emissionRate = emissionRate;
        if (particleSystem != null) {
            particleSystem.setEmissionRate(emissionRate);
        }
    }

    /**
     * Sets the number of particles that should be drawn at a given time.
     *
     * @param maxNumberOfParticles The max number of particles to be drawn at a given time.
     */
    void setMaxNumberOfParticles(int maxNumberOfParticles) {
        Preconditions.checkArgument(maxNumberOfParticles >= 0, "maxNumberOfParticles cannot be negative");
        this.maxNumberOfParticles = maxNumberOfParticles;
        if (particleSystem != null) {
            particleSystem.setMaxParticleCount(maxNumberOfParticles);
        }
    }

    /**
     * Sets the amount of time a particle should appear in the scene. If the fadeInDuration is
     * larger than the scene duration its will take the duration of the scene.
     * <p/>
     * <b>Note:</b> Set fadeInDuration and fadeOutDuration to 0 in order to have no fade
     *
     * @param fadeInDuration The amount of time (in millis) where the particle transitions from 0 alpha to 1.
     */
    void setFadeInDuration(long fadeInDuration) {
        Preconditions.checkArgument(fadeInDuration >= 0, "fadeInDuration cannot be negative");
        this.fadeInDuration = fadeInDuration;
        if (particleSystem != null) {
            // The fade in runs from 0 to its fraction of the lifetime, capped at 0.99. For
            // example, 500 ms on a 2 s lifetime gives 0.25.
            particleSystem.setFadeIn(0f, calculatePercentage(fadeInDuration, MAX_DURATION_PERCENT));
        }
    }

    /**
     * Sets the amount of time a particle should disappear in the scene. If the fadeOutDuration is
     * larger than the scene duration its will take the duration of the scene.
     * <p/>
     * <b>Note:</b> Set fadeInDuration and fadeOutDuration to 0 in order to have no fade
     *
     * @param fadeOutDuration The amount of time (in millis) where the particle transitions from 1 alpha to 0.
     */
    void setFadeOutDuration(long fadeOutDuration) {
        Preconditions.checkArgument(fadeOutDuration >= 0, "fadeOutDuration cannot be negative");
        this.fadeOutDuration = fadeOutDuration;
        if (particleSystem != null) {
            // The fade out starts at 1 minus its fraction and ends at 0.99. For example, 500 ms on
            // 2 s starts at 0.75. A fade longer than the lifetime caps at 1 and so starts at 0.
            particleSystem.setFadeOut(1f - calculatePercentage(fadeOutDuration, 1f), MAX_DURATION_PERCENT);
        }
    }

    /**
     * Sets the scale for the duration of all the particles. In 2D this scales the time the particle takes to cross
     * the screen.
     *
     * @param durationScale The duration scale.
     */
    void setDurationScale(float durationScale) {
        // No range check is made here. The value is kept and replayed like the other settings.
        this.durationScale = durationScale;
        if (particleSystem != null) {
            particleSystem.setDurationScale(durationScale);
        }
    }

    /**
     * Sets the clip bounds for the particle system. Only particles in these bounds will displayed.
     *
     * @param bounds The new bounding box.
     */
    void setClipBounds(LatLngBounds bounds) {
        Preconditions.checkNotNull(bounds, "bounds cannot be null");
        this.clipBounds = bounds;
        updateClipBounds();
    }

    /**
     * Updates the particleSystem's clip bounds.
     */
    private void updateClipBounds() {
        if (particleSystem != null) {
            // The region is passed as west, north, east, south.
            particleSystem.setClipRegion((float) clipBounds.getSouthWest().getLongitude(), (float) clipBounds.getNorthEast().getLatitude(),
                    (float) clipBounds.getNorthEast().getLongitude(), (float) clipBounds.getSouthWest().getLatitude());
            // Clipping is turned on only when the bounds differ from the whole world.
            particleSystem.enableClipping(!clipBounds.equals(LatLngBounds.WORLD));
        }
    }

    /**
     * Update fade in and fade out of system.
     */
    private void updateFadeInOut() {
        // Only called while a particle system is set.
        if (fadeInDuration != null) {
            // particleSystem is dereferenced without a check, so this may only be called while a
            // system is set.
            particleSystem.setFadeIn(0f, calculatePercentage(fadeInDuration, MAX_DURATION_PERCENT));
        }
        if (fadeOutDuration != null) {
            particleSystem.setFadeOut(1f - calculatePercentage(fadeOutDuration, 1f), MAX_DURATION_PERCENT);
        }
    }

    /**
     * Converts time in milliseconds to percentage of a maxDuration, never exceeding a given percentage.
     */
    private float calculatePercentage(long millis, float maxPercent) {
        // The result is the millisecond time as a fraction of the system's current max duration in
        // seconds, capped at maxPercent.
        return Math.min((millis / MILLIS_IN_SECOND / particleSystem.getMaxDuration()), maxPercent);
    }
}
