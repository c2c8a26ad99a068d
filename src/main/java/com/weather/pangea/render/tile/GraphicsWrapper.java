/*
 * Serializes every use of one MapGraphics behind a single private lock. initialize builds the
 * graphics from the config's asset manager through createGraphics, and destroy tears them down and
 * clears the reference, so initialize may be called again afterwards. Between those calls, layer
 * changes, particle-system creation and getMapGraphics pass the state check; before initialize or
 * after destroy they fail it. clearGlResources and destroy do nothing when no graphics exist.
 */
package com.weather.pangea.render.tile;

import android.content.res.AssetManager;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.graphics.Layer;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Wraps a {@link MapGraphics} object and makes operations performed on it thread safe.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@ThreadSafe
public class GraphicsWrapper {
    /**
     * Guards mapGraphics, so creation, teardown and each forwarded call never overlap.
     */
    private final Object lock = new Object();

    @GuardedBy("lock") private MapGraphics mapGraphics;

    void initialize(PangeaConfig config) {
        synchronized (lock) {
            mapGraphics = createGraphics(config.getAssetManager());
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    MapGraphics getMapGraphics() {
        synchronized (lock) {
            checkGraphicsInitialized();
            // Only the read is locked; calls made later on the returned object run outside the
            // lock.
            return mapGraphics;
        }
    }

    void destroy() {
        synchronized (lock) {
            if (mapGraphics != null) {
                mapGraphics.destroy();
                mapGraphics = null;
            }
        }
    }

    void clearGlResources() {
        synchronized (lock) {
            if (mapGraphics != null) {
                // Skipped when no graphics exist, so a context loss before initialize or after
                // destroy is ignored.
                mapGraphics.getGlResourceSystem().recoverFromContextLoss();
            }
        }
    }

    void addLayer(Layer layer) {
        synchronized (lock) {
            checkGraphicsInitialized();
            mapGraphics.addLayer(layer);
        }
    }

    void removeLayer(Layer layer) {
        synchronized (lock) {
            checkGraphicsInitialized();
            mapGraphics.removeLayer(layer);
        }
    }

    MapGraphics.ParticleSystem createParticleSystem(String xml) {
        synchronized (lock) {
            checkGraphicsInitialized();
            return mapGraphics.createParticleSystemWithXML(xml);
        }
    }

    /**
     * Callers must already hold the lock, as every caller here does.
     */
    @GuardedBy("lock")
    private void checkGraphicsInitialized() {
        Preconditions
                .checkState(mapGraphics != null,
                        "cannot modify layer before initializing graphics or after destroying the graphics");
    }

    /**
     * Factory hook that initialize runs under the lock.
     */
    @VisibleForTesting
    MapGraphics createGraphics(AssetManager assetManager) {
        return new MapGraphics(assetManager);
    }


}
