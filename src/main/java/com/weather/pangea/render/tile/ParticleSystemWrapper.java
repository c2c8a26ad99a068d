/*
 * Owns one MapGraphics.ParticleSystem, built by the GraphicsWrapper from a config asset, and hands
 * it to a generator, styler and updater that outlive it. initialize must come before the helpers
 * can reach the system. destroy releases it and clears every helper's reference, after which
 * initialize may run again. The enabled flag is kept apart from the system, so a disable made
 * while no system exists is applied when one is created. Not thread safe, so callers must
 * serialize access.
 */
package com.weather.pangea.render.tile;

import android.content.Context;

import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
class ParticleSystemWrapper {

    private static final String TAG = "ParticleSystemWrapper";

    private final String particleConfigAsset;
    private final GraphicsWrapper graphics;
    private final ParticleGenerator generator = new ParticleGenerator();
    private final ParticleStyler styler = new ParticleStyler();
    private final ParticleUpdater updater = new ParticleUpdater();
    /** The currently allocated particle system. Null if particle system is not initialized. */
    private MapGraphics.ParticleSystem particleSystem;
    /**
     * Starts true, so only a disabled state has to be replayed onto a newly created system.
     */
    private boolean enabled = true;

    ParticleSystemWrapper(final String particleConfigAsset, final GraphicsWrapper graphics) {
        this.particleConfigAsset = Preconditions.checkNotNull(particleConfigAsset, "particleConfigAsset cannot be null");
        this.graphics = Preconditions.checkNotNull(graphics, "graphics cannot be null");
    }

    void initialize(final Context applicationContext) {
        particleSystem = graphics.createParticleSystem(particleConfigAsset);
        // An invalid system is still kept, so isInitialized reports true while
        // isParticleSystemUsable reports false, and the helpers never receive it.
        if (particleSystem.isValid()) {
            generator.setParticleSystem(particleSystem);
            styler.setContext(applicationContext);
            styler.setParticleSystem(particleSystem);
            updater.setParticleSystem(particleSystem);

            // Replays a disable() that happened before this system existed.
            if (!enabled) {
                particleSystem.disable();
            }
        } else {
            LogUtil.e(TAG, "Unable to load particle system from %s", particleConfigAsset);
        }
    }

    ParticleGenerator getGenerator() {
        return generator;
    }

    ParticleStyler getStyler() {
        return styler;
    }

    ParticleUpdater getUpdater() {
        return updater;
    }

    boolean isInitialized() {
        return particleSystem != null;
    }

    void destroy() {
        // Only a valid system is destroyed; an invalid one is just dropped.
        if (isParticleSystemUsable()) {
            particleSystem.destroy();
        }
        // Clearing the helpers stops them touching the destroyed system; for example,
        // ParticleUpdater.setUvt becomes a no-op.
        generator.setParticleSystem(null);
        styler.setParticleSystem(null);
        updater.setParticleSystem(null);
        particleSystem = null;
    }

    /**
     * Separates "created" (isInitialized) from "created and loaded correctly".
     */
    boolean isParticleSystemUsable() {
        return particleSystem != null && particleSystem.isValid();
    }

    /**
     * Forwards to any non-null system, valid or not, and records the state for the next
     * initialize.
     */
    void enable () {
        if (particleSystem != null) {
            particleSystem.enable();
        }
        enabled = true;
    }

    void disable () {
        if (particleSystem != null) {
            particleSystem.disable();
        }
        enabled = false;
    }
    boolean isEnabled() {
        return enabled;
    }
}
