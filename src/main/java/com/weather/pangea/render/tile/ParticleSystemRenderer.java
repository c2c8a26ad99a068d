package com.weather.pangea.render.tile;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.VisibleForTesting;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapTileLayer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.render.GraphicsLayerRenderer;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * All state is guarded by one lock, because ParticleSystemWrapper, its generator, styler and
 * updater are not thread-safe. The lock is re-entrant, so guarded methods may call each other.
 */
@ThreadSafe
public class ParticleSystemRenderer implements TileRenderer, GraphicsLayerRenderer {

    /**
     * Particle durations use this scale normally; onZoomEnd restores it.
     */
    private static final float NORMAL_DURATION_SCALE = 1.0f;
    /**
     * Particle durations are scaled by 30 from onZoomBegin until onZoomEnd.
     */
    private static final float ZOOMING_DURATION_SCALE = 30f;

    private final Object lock = new Object();
    @GuardedBy("lock")
    private int levelOfDetail = -1;
    @GuardedBy("lock")
    private long currentTime = -1;

    private final GraphicsWrapper pangeaGraphics;
    private final ParticleSystemWrapper particleSystem;
    @GuardedBy("lock")
    private final ParticleSystemBitmapManager bitmapManager;

    public ParticleSystemRenderer(final String particleConfigAsset) {
        this(particleConfigAsset, new GraphicsWrapper(), new ParticleSystemBitmapManager());
    }

    @VisibleForTesting ParticleSystemRenderer(final String particleConfigAsset, final GraphicsWrapper pangeaGraphics,
                                              final ParticleSystemBitmapManager bitmapManager) {
        // The particle system is created through the same GraphicsWrapper, so the graphics must be
        // initialized before it and destroyed after it.
        this.particleSystem = new ParticleSystemWrapper(particleConfigAsset, pangeaGraphics);
        this.pangeaGraphics = pangeaGraphics;
        this.bitmapManager = bitmapManager;
    }

    /**
     * Sets the sprite map used for this map renderer.
     *
     * @param newSpriteSheet the sprite sheet
     */
    public void setSprite(final Bitmap newSpriteSheet) {
        synchronized (lock) {
            particleSystem.getStyler().setSpriteSheet(newSpriteSheet);
        }
    }

    /**
     * Sets the temperature palette.
     *
     * @param paletteImage The temperature palette
     */
    public void setPalette(final Bitmap paletteImage) {
        synchronized (lock) {
            particleSystem.getStyler().setTemperaturePalette(paletteImage);
        }
    }

    /**
     * Sets the color of the particles.
     *
     * @param color the color
     */
    public void setColor(@ColorInt final int color) {
        synchronized (lock) {
            particleSystem.getStyler().setColor(color);
        }
    }

    /**
     * Scales the wind speed of the particles. <br/>
     * Negative values will throw an exception. A value of zero is ok. If UV Scale < 1.0, then the
     * particle system is adjusted to make the particles a little slower. If UV Scale > 1.0, then
     * the particles are sped up. Default value is 1.0 – no scaling.
     *
     * @param uvScale the UV scale value
     * @throws java.lang.IllegalArgumentException if uvScale is negative
     */
    public void setUVScale(final float uvScale) {
        synchronized (lock) {
            particleSystem.getUpdater().setUvScale(uvScale);
        }
    }

    /**
     * Sets the duration of a particle.
     *
     * @param durationInMillis , a.k.a period, the period of a particle in milliseconds
     */
    public void setDuration(final long durationInMillis) {
        particleSystem.getGenerator().setDuration(durationInMillis);
    }

    /**
     * Sets the particle generation rate.
     *
     * @param emissionRate the particles that will be generated every second if there is room in the particle array
     */
    public void setEmissionRate(final int emissionRate) {
        particleSystem.getGenerator().setEmissionRate(emissionRate);
    }

    /**
     * Sets the maximum size of the particle array.
     *
     * @param maxNumberOfParticles the max number of particles allowed
     */
    public void setMaxNumberOfParticles(final int maxNumberOfParticles) {
        particleSystem.getGenerator().setMaxNumberOfParticles(maxNumberOfParticles);
    }

    /**
     * Sets the duration of the fade in time of a particle.
     *
     * @param millis the fade in time
     */
    public void setFadeInDuration(final long millis) {
        particleSystem.getGenerator().setFadeInDuration(millis);
    }

    /**
     * Sets the duration of the fade out time of a particle.
     *
     * @param millis the fade out time
     */
    public void setFadeOutDuration(final long millis) {
        particleSystem.getGenerator().setFadeOutDuration(millis);
    }

    /**
     * This is deprecated and has no impact
     */
    @Deprecated
    public void setSlowParticleSpeed(@FloatRange(to = 1.0) final float percentage) {
    }

    /**
     * Sets the clip bounds for the particle system. Must be called before initializing graphics.
     *
     * @param bounds bounds in decimal gps coordinates.
     */
    public void setBounds(final LatLngBounds bounds) {
        synchronized (lock) {
            // Bounds can only change while no particle system exists. The bitmap manager and the
            // generator's clip bounds must agree, so both are set together.
            Preconditions.checkState(!particleSystem.isInitialized(), "Must call setBounds() before initializing graphics.");
            bitmapManager.setBounds(bounds);
            particleSystem.getGenerator().setClipBounds(bounds);
        }
    }

    @Override
    public void onZoomBegin() {
        synchronized (lock) {
            particleSystem.getGenerator().setDurationScale(ZOOMING_DURATION_SCALE);
        }
    }

    @Override
    public void onZoomEnd() {
        synchronized (lock) {
            particleSystem.getGenerator().setDurationScale(NORMAL_DURATION_SCALE);
        }
    }

    @Override
    public void update(final LatLngBounds renderBounds, final int levelOfDetail) {
        //Do Nothing
    }

    @Override
    public void initialize(final PangeaConfig config) {
        synchronized (lock) {
            // Throws on a second call, even if the first produced an invalid system.
            // recreateGraphics destroys first for this reason.
            Preconditions.checkState(!particleSystem.isInitialized(), "render is already initialized");
            // Graphics first: particleSystem.initialize creates the system through pangeaGraphics.
            pangeaGraphics.initialize(config);
            this.particleSystem.initialize(config.getApplicationContext());
        }
    }

    @Override
    public DataTile createTile(final ProductInfo productInfo, final Tile tile, final long currentTime) {
        ProductMetaData metaData = productInfo.getMetaData();
        // Tile size comes from the product metadata; position and zoom come from the requested
        // tile.
        return new BitmapDataTile(metaData.getTileWidth(), metaData.getTileHeight(), tile.getX(), tile.getY(), tile.getZoom(), currentTime, null);
    }

    @Override
    public boolean isRenderNeeded() {
        synchronized (lock) {
            // The enabled flag is kept while no system exists, so a renderer that is shown but not
            // yet usable still reports false.
            return particleSystem.isParticleSystemUsable() && particleSystem.isEnabled();
        }
    }

    @Override
    public MapGraphics getMapGraphics() {
        return pangeaGraphics.getMapGraphics();
    }

    /**
     * Frees up any local resources.
     */
    @Override
    public void destroyGraphics() {
        synchronized (lock) {
            // The system is destroyed before the graphics that created it.
            particleSystem.destroy();
            pangeaGraphics.destroy();
        }
    }

    /**
     * Destroys the current graphics and initializes them again.
     */
    @Override
    public void recreateGraphics(final PangeaConfig pangeaConfig) {
        synchronized (lock) {
            // The lock is held across both steps, so other threads never see the gap between
            // destroy and initialize.
            destroyGraphics();
            initialize(pangeaConfig);
        }
    }

    /**
     * @return The time to determine interpolated data from.
     */
    @Override
    public long getCurrentTime() {
        synchronized (lock) {
            return currentTime;
        }
    }

    /**
     * @return The time (in epoch milliseconds) to use when displaying this layer's data.
     */
    @Override
    public long getDisplayTime() {
        return getCurrentTime();
    }

    /**
     * Sets the active time and optionally hints at the next time.
     *
     * @param currentTime The animation time, A.K.A. the time to base future actions off of.
     * @param nextTime    The time that is about to be requested via {@link #setCurrentTime(long, long)}. This value is used as a hint.
     */
    @Override
    public void setCurrentTime(final long currentTime, final long nextTime) {
        synchronized (lock) {
            this.currentTime = currentTime;
            // The bitmap manager is kept on the same time as this renderer. It is read back
            // through the re-entrant lock.
            bitmapManager.setCurrentTime(getCurrentTime());
        }
    }

    @Override
    public void removeTime(final long time) {
        synchronized (lock) {
            bitmapManager.removeTime(time);
        }
    }

    @Override
    public void addTiles(final Iterable<DataTile> dataTiles) {
        // Checked before taking the lock, so a null argument fails without touching state.
        Preconditions.checkNotNull(dataTiles, "dataTile cannot be null");
        boolean currentBitmapUpdated = false;
        synchronized (lock) {
            // Throws before initialize and after destroyGraphics.
            checkGraphicsInitialized();
            for (final DataTile dataTile : dataTiles) {
                bitmapManager.addTile(dataTile);
                // Every tile is stored, but only one at the current level of detail and current
                // time changes the bitmap in use now. Other tiles wait for a later time or zoom
                // change.
                currentBitmapUpdated |= (dataTile.getZoom() == levelOfDetail) && (dataTile.getCurrentTime() == currentTime);
            }
        }
        if (currentBitmapUpdated) {
            // Called after the lock is released; applyBatchUpdates takes it again.
            applyBatchUpdates();
        }
    }

    @Override
    public void applyBatchUpdates() {
        synchronized (lock) {
            // No-op until a valid system exists. If the manager has no current bitmap, the
            // previous UVT map stays in place.
            if (!particleSystem.isParticleSystemUsable()) {
                return;
            }
            final Bitmap currentBitmap = bitmapManager.getCurrentBitmap();
            if (currentBitmap != null) {
                particleSystem.getUpdater().setUvt(currentBitmap, bitmapManager.getCurrentBitmapBounds());
            }
        }
    }

    @Override
    public void addTileWithPlaceholder(final DataTile dataTile, final DataTile placeholder) {
        //Do Nothing
    }

    @Override
    public void setPlaceholderTransitionTime(final int transitionTime) {
        //Do Nothing
    }

    @Override
    public int getPlaceholderTransitionTime() {
        // Placeholders are not supported, so there is no transition time.
        return 0;
    }

    @Override
    public int getLevelOfDetail() {
        synchronized (lock) {
            return levelOfDetail;
        }
    }

    @Override
    public void setLevelOfDetail(final int levelOfDetail) {
        synchronized (lock) {
            this.levelOfDetail = levelOfDetail;
            bitmapManager.setLevelOfDetail(levelOfDetail);
            // A negative level of detail (the initial -1, for example) hands a null map to setUvt,
            // which disables the particle system.
            if (levelOfDetail < 0) {
                particleSystem.getUpdater().setUvt(null, bitmapManager.getCurrentBitmapBounds());
            }
        }
    }

    @Override
    public void onTileRemoved(final DataTile dataTile) {
        //Do Nothing
    }

    /**
     * Callers must hold the lock.
     */
    @GuardedBy("lock")
    private void checkGraphicsInitialized() {
        Preconditions.checkState(particleSystem.isInitialized(), "cannot modify layer before initializing graphics or after destroying the graphics");
    }

    @Override
    public void destroy() {
        //Do Nothing
    }

    @Override
    public void show() {
        synchronized (lock) {
            particleSystem.enable();
        }
    }

    @Override
    public void hide() {
        synchronized (lock) {
            particleSystem.disable();
        }
    }

    @Override
    public boolean isVisible() {
        return particleSystem.isEnabled();
    }

    @Override
    @CheckForNull
    public MapTileLayer getGraphicsLayer() {
        // Particles are drawn by the particle system, not by a tile layer, so there is no layer to
        // return.
        return null; //Particles aren't layers
    }

    @Override
    public float getOpacity() {
        // particles have no opacity
        return 1.0f;
    }

    @Override
    public void setOpacity(final float v) {
        // particles have no opacity
    }
}
