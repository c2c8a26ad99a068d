/*
 * Extends the simple radar renderer with a second, motion layer for radar advection. One lock
 * guards the motion shader source, the advection layer wrapper and the next advection time, so
 * callers on any thread see one consistent state. createLayerWrapper builds and keeps the
 * advection wrapper, and postLayerInit requires that wrapper to exist and pushes the stored times
 * into its layer. Motion tiles are created and added through the wrapper. Time changes are saved
 * and then queued as batch entries. Two proxies expose the base layer and the motion layer as
 * separate tile renderers.
 */
package com.weather.pangea.render.tile.radar;

import android.graphics.Bitmap;
import android.support.annotation.VisibleForTesting;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.ShaderSource;
import com.weather.pangea.render.tile.GraphicsWrapper;
import com.weather.pangea.render.tile.TileRenderer;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Default {@code RadarAdvectionRenderer} implementation.
 */
@ThreadSafe
public class DefaultRadarAdvectionRenderer extends SimpleRadarRenderer implements RadarAdvectionRenderer {

    /**
     * Single monitor for the mutable state below and for the queued TimeChanger runnables, which
     * also read layerWrapper.
     */
    private final Object lock = new Object();
    @GuardedBy("lock")
    private ShaderSource radarMotionShaderSource;
    /**
     * Null until createLayerWrapper runs; methods that need the layer fail a state precondition
     * while it is null.
     */
    @Nullable
    @GuardedBy("lock")
    private RadarAdvectionLayerWrapper layerWrapper;

    /**
     * Next advection time saved by setAdvectionTime; it starts at -1, so a layer created before
     * any time is set gets -1 as its next time in postLayerInit.
     */
    @GuardedBy("lock")
    private long nextTime = -1;

    public DefaultRadarAdvectionRenderer(PangeaCoordProvider pangeaCoordProvider,
                                         ShaderSource radarShaderSource,
                                         ShaderSource radarMotionShaderSource,
                                         Bitmap palette) {
        super(pangeaCoordProvider, radarShaderSource, palette);
        this.radarMotionShaderSource = Preconditions.checkNotNull(radarMotionShaderSource,
                "radarMotionShaderSource cannot be null");
    }

    /**
     * Creates the renderer with the given graphics source.
     *
     * @param pangeaCoordProvider   {@link PangeaCoordProvider} used to provide coordinate information at a particular screen location
     * @param mapGraphicsSource     {@link GraphicsWrapper} for graphics capabilities
     * @param radarShaderSource     {@code ShaderSource} for {@link RadarTileLayer}
     * @param radarMotionShaderSource {@code ShaderSource} for {@link RadarTileLayer}'s Motion Shader
     * @param palette               Radar color palette bitmap
     */
    DefaultRadarAdvectionRenderer(PangeaCoordProvider pangeaCoordProvider,
                                  GraphicsWrapper mapGraphicsSource,
                                  ShaderSource radarShaderSource,
                                  ShaderSource radarMotionShaderSource,
                                  Bitmap palette) {
        super(pangeaCoordProvider, mapGraphicsSource, radarShaderSource, palette);
        this.radarMotionShaderSource = Preconditions.checkNotNull(radarMotionShaderSource,
                "radarMotionShaderSource cannot be null");
    }

    @Override
    protected void postLayerInit() {
        super.postLayerInit();
        synchronized (lock) {
            // Fails if graphics were initialized without createLayerWrapper having run; otherwise
            // replays the latest current, exact and next times so a newly built layer matches
            // times set earlier.
            Preconditions.checkState(layerWrapper != null, "layer must be created by end of initialized graphics");
            layerWrapper.getTileLayer().setCurrentAndNextTime(getCurrentTime(), getExactTime(), nextTime);
        }
    }

    @Override
    protected RadarLayerWrapper createLayerWrapper(ShaderSource radarShaderSource, Bitmap palette, MapGraphics mapGraphics) {
        synchronized (lock) {
            // Reads radarMotionShaderSource under the same lock as setRadarMotionShader, so a
            // shader swapped before the layer exists is the one compiled into it.
            layerWrapper = createRadarLayerWrapper(radarShaderSource, radarMotionShaderSource,
                    palette, mapGraphics, getPangeaCoordProvider());
            return layerWrapper;
        }
    }

    @Override
    public void setRadarMotionShader(ShaderSource radarMotionShaderSource) {
        Preconditions.checkNotNull(radarMotionShaderSource, "shaderSource cannot be null");
        synchronized (lock) {
            this.radarMotionShaderSource = radarMotionShaderSource;
            // Before graphics exist only the source is stored; createLayerWrapper picks it up
            // later.
            if (layerWrapper != null) {
                layerWrapper.setRadarMotionShader(this.radarMotionShaderSource);
            }
        }
    }

    @Override
    public MapTile createMotionTile(ProductInfo productInfo, Tile tile, long elapsedTime) {
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        Preconditions.checkNotNull(tile, "tile cannot be null");

        // Projection runs before the lock is taken, so the lock covers only the wrapper access.
        MapRect projectBounds = projectBounds(tile.getBounds());
        MapRect projectedScreenBounds = getProjectedScreenBounds();
        synchronized (lock) {
            Preconditions.checkState(layerWrapper != null, "cannot create tile before layer is created");
            return layerWrapper.createMotionTile(productInfo, tile, elapsedTime, projectBounds, projectedScreenBounds);
        }
    }

    @Override
    public void addRadarMotionTile(MapTile tile) {
        synchronized (lock) {
            Preconditions.checkState(layerWrapper != null, "graphics must be initialized ");
            layerWrapper.addMotionTile(tile);
        }
    }

    @Override
    public void setAdvectionTime(long currentTime, long currentTimeFudge, long nextTime) {
        synchronized (lock) {
            // Saved for postLayerInit in case the layer does not exist yet; an existing layer is
            // updated later by the queued TimeChanger, not here.
            this.nextTime = nextTime;
        }
        setLocalCurrentTime(currentTime, currentTimeFudge);
        queueBatchEntry(new TimeChanger(currentTime, currentTimeFudge, nextTime));
    }

    @Override
    public TileRenderer getRadarRenderer() {
        // Each call returns a new proxy over this renderer; getRadarMotionRenderer does the same
        // for the motion layer.
        return new RadarTileRendererProxy(this);
    }

    @Override
    public TileRenderer getRadarMotionRenderer() {
        return new RadarMotionTileRendererProxy(this);
    }

    @Override
    public long getDisplayTime() {
        // Display time is the base class's exact time, not getCurrentTime.
        return getExactTime();
    }

    @VisibleForTesting
    RadarAdvectionLayerWrapper createRadarLayerWrapper(ShaderSource radarShaderSource,
                                                       ShaderSource radarMotionShaderSource,
                                                       Bitmap palette,
                                                       MapGraphics mapGraphics,
                                                       PangeaCoordProvider pangeaCoordProvider) {
        return new RadarAdvectionLayerWrapper(radarShaderSource, radarMotionShaderSource, palette, mapGraphics);
    }

    /**
     * Batch entry that applies a snapshot of the three times when the queue runs it; values are
     * captured at construction, so later setAdvectionTime calls do not change an entry that is
     * already queued.
     */
    private class TimeChanger implements Runnable {
        private final long currentTime;
        private final long currentExactTime;
        private final long nextTime;

        TimeChanger(long currentTime, long currentTimeFudge, long nextTime) {
            this.currentTime = currentTime;
            this.currentExactTime = currentTimeFudge;
            this.nextTime = nextTime;
        }

        @Override
        public void run() {
            synchronized (lock) {
                // The layer may not exist when the entry runs; the update is then dropped, and
                // postLayerInit applies the stored nextTime once the layer is built.
                if (layerWrapper != null) {
                    layerWrapper.getTileLayer().setCurrentAndNextTime(currentTime, currentExactTime, nextTime);
                }
            }
        }
    }
}
