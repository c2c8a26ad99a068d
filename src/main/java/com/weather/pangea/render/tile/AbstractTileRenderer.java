/*
 * Keeps the renderer's time, opacity, visibility, level of detail, placeholder transition time and
 * screen bounds under one lock, and mirrors them onto a MapTileLayer that the subclass builds in
 * createLayer during initialize. Before initialize, setters only store their values; initialize
 * pushes all of them to the new layer and adds it through the GraphicsWrapper. Time changes and
 * placeholder tiles are queued as Runnables and reach the layer only when applyBatchUpdates runs,
 * while plain tiles, opacity, level of detail and transition time go to the layer directly.
 * destroyGraphics removes and destroys the layer so that initialize can run again.
 */
package com.weather.pangea.render.tile;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.MapTile;
import com.weather.pangea.graphics.MapTileLayer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.render.GraphicsLayerRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * TileRenderer is a renderer useful for any situation where the backing service returns raster data per tile.
 * See {@link TileRenderer} for requirements of use.
 *
 */
@ThreadSafe
public abstract class AbstractTileRenderer implements TileRenderer, GraphicsLayerRenderer {

    /** Default placeholder tile transition time in milliseconds. */
    private static final int DEFAULT_TRANSITION_TIME = 200;
    /**
     * A float, so the division keeps fractions, e.g. 200 / 1000f = 0.2 seconds.
     */
    private static final float SECONDS_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(1);

    /**
     * The single monitor for all guarded fields; the inner Runnables also lock it, and because
     * Java monitors are re-entrant, nested calls such as recreateGraphics into initialize do not
     * deadlock.
     */
    private final Object lock = new Object();
    @GuardedBy("lock") private MapTileLayer renderLayer;
    @Nullable @GuardedBy("lock") private LatLngBounds screenBounds;
    /**
     * Filled by setCurrentTime, addTileWithPlaceholder and queueBatchEntry, and drained in
     * insertion order by applyBatchUpdates.
     */
    @GuardedBy("lock") private final Collection<Runnable> batchChanges = new ArrayList<>();
    /**
     * -1 until setLevelOfDetail is called; the value is passed to the layer as is.
     */
    @GuardedBy("lock") private int levelOfDetail = -1;
    @GuardedBy("lock") private long currentTime = -1;
    @GuardedBy("lock") private long exactTime = -1;
    @GuardedBy("lock") private float opacity = 1f;
    @GuardedBy("lock") private boolean visible = true;
    @GuardedBy("lock") private int placeholderTransitionTime = DEFAULT_TRANSITION_TIME;

    private final PangeaCoordProvider pangeaCoordProvider;
    private final GraphicsWrapper graphicsWrapper;

    protected AbstractTileRenderer(PangeaCoordProvider pangeaCoordProvider) {
        this.pangeaCoordProvider = Preconditions.checkNotNull(pangeaCoordProvider, "pangeaCoordProvider cannot be null");
        this.graphicsWrapper = new GraphicsWrapper();
    }

    /**
     * Unlike the other constructor, this one does not check either argument for null.
     */
    protected AbstractTileRenderer(PangeaCoordProvider pangeaCoordProvider, GraphicsWrapper graphicsWrapper) {
        this.pangeaCoordProvider = pangeaCoordProvider;
        this.graphicsWrapper = graphicsWrapper;
    }

    @Override
    public void update(LatLngBounds currentScreenBounds, int dataZoom) {
        Preconditions.checkNotNull(currentScreenBounds, "currentScreenBounds cannot be null");
        // dataZoom is not used here, only the screen bounds are kept
        synchronized (lock) {
            // Read later by getProjectedScreenBounds when placeholder tiles are applied.
            screenBounds = currentScreenBounds;
        }
    }


    @Override
    public void initialize(PangeaConfig config) {
        synchronized (lock) {
            // A second initialize without destroyGraphics in between fails here.
            Preconditions.checkState(renderLayer == null, "renderer is already initialized");

            graphicsWrapper.initialize(config);
            renderLayer = createLayer();
            // Replays state that was stored while no layer existed; a hidden renderer starts the
            // layer at opacity 0.
            renderLayer.setLodToRender(levelOfDetail);
            renderLayer.setCurrentTime(currentTime, exactTime);
            renderLayer.setOpacity(visible ? opacity : 0);
            renderLayer.setPlaceholderTransitionTime(convertMillisecondsToSeconds(placeholderTransitionTime));

            graphicsWrapper.addLayer(renderLayer);
        }

        // Runs after the synchronized block, so the hook usually runs without the lock; when
        // reached through recreateGraphics, the lock is still held.
        postLayerInit();
    }

    @Override
    public MapGraphics getMapGraphics() {
        synchronized (lock) {
            return graphicsWrapper.getMapGraphics();
        }
    }

    @Override
    public void destroyGraphics() {
        // The layer is removed and destroyed before the wrapper is destroyed.
        destroyLayer();
        graphicsWrapper.destroy();
    }

    @Override
    public void recreateGraphics(PangeaConfig config) {
        // Destroy and initialize run under one lock hold, so other synchronized callers cannot see
        // the state between the two steps.
        synchronized (lock) {
            destroyGraphics();
            initialize(config);
        }
    }

    protected void destroyLayer() {
        synchronized (lock) {
            if (renderLayer != null) {
                graphicsWrapper.removeLayer(renderLayer);
                renderLayer.destroy();
                renderLayer = null;
            }
        }
    }

    @Override
    public long getCurrentTime() {
        synchronized (lock) {
            return currentTime;
        }
    }

    @Override
    public long getDisplayTime() {
        return getCurrentTime();
    }

    @Override
    public void show() {
        synchronized (lock) {
            // visible must be true before the update, because updateLayersOpacityIfCan skips
            // hidden renderers.
            visible = true;
            updateLayersOpacityIfCan(opacity);
        }
    }

    @Override
    public void hide() {
        synchronized (lock) {
            // Hiding a layer is no different than going to opacity zero
            updateLayersOpacityIfCan(0);
            // Set after pushing 0, since updateLayersOpacityIfCan would skip the update once
            // visible is false; the stored opacity is kept for show().
            visible = false;
        }
    }

    @Override
    public boolean isVisible() {
        synchronized (lock) {
            return visible;
        }
    }

    protected long getExactTime() {
        synchronized (lock) {
            return exactTime;
        }
    }

    @Override
    public void setCurrentTime(long currentTime, long exactTime) {
        synchronized (lock) {
            this.currentTime = currentTime;
            this.exactTime = exactTime;

            // getCurrentTime sees the new value at once, but the layer receives it only on the
            // next applyBatchUpdates.
            batchChanges.add(new TimeSetter(currentTime, exactTime));
        }
    }

    /**
     * Sets only whatever currentTime is local to the renderer, without passing it to the
     * underlying graphics layer.
     * <p>
     * Internal API.
     * @param currentTime current time boundary time
     * @param exactTime exact time (time of the underlying tiles)
     */
    protected void setLocalCurrentTime(long currentTime, long exactTime) {
        // Unlike setCurrentTime, nothing is queued, so the layer keeps its previous time.
        synchronized (lock) {
            this.currentTime = currentTime;
            this.exactTime = exactTime;
        }
    }

    @Override
    public void removeTime(long currentTime) {
        synchronized (lock) {
            // Applied directly, not batched, and does nothing before initialize.
            if (renderLayer != null) {
                renderLayer.removeTime(currentTime);
            }
        }
    }

    @Override
    public float getOpacity() {
        synchronized (lock) {
            return opacity;
        }
    }

    @Override
    public void setOpacity(float opacity) {
        synchronized (lock) {
            // While hidden, the layer is left untouched and the stored value is applied by show();
            // no range check is made here.
            updateLayersOpacityIfCan(opacity);
            this.opacity = opacity;
        }
    }

    private void updateLayersOpacityIfCan(float opacity) {
        synchronized (lock) {
            if (renderLayer != null && visible) {
                renderLayer.setOpacity(opacity);
            }
        }
    }

    @Override
    public int getPlaceholderTransitionTime() {
        synchronized (lock) {
            return placeholderTransitionTime;
        }
    }

    @Override
    public void setPlaceholderTransitionTime(int millis) {
        synchronized (lock) {
            placeholderTransitionTime = millis;
            if (renderLayer != null) {
                // The layer takes seconds, e.g. 500 ms becomes 0.5.
                renderLayer.setPlaceholderTransitionTime(convertMillisecondsToSeconds(millis));
            }
        }
    }

    @Override
    public void addTiles(Iterable<DataTile> dataTiles) {
        Preconditions.checkNotNull(dataTiles, "dataTiles cannot be null");
        synchronized (lock) {
            // Fails before initialize; tiles that are not MapTileWrapper instances are skipped
            // silently.
            checkGraphicsInitialized();
            for (DataTile dataTile : dataTiles) {
                Preconditions.checkNotNull(dataTile, "dataTile cannot be null");
                if (dataTile instanceof MapTileWrapper) {
                    renderLayer.addMapTile(((MapTileWrapper)dataTile).getMapTile());
                }
            }
        }
    }

    @Override
    public void addTileWithPlaceholder(DataTile dataTile, DataTile placeholderTile) {
        Preconditions.checkNotNull(dataTile, "cannot add null MapTile");
        Preconditions.checkNotNull(placeholderTile, "cannot add tile with null parent tile");

        // Placeholders aren't added if non-Pangea tiles are being used
        if (dataTile instanceof MapTileWrapper && placeholderTile instanceof MapTileWrapper) {
            synchronized (lock) {
                checkGraphicsInitialized();
                batchChanges.add(new PlaceholderAdder(((MapTileWrapper)dataTile).getMapTile(),
                                                      ((MapTileWrapper)placeholderTile).getMapTile()));
            }
        }
    }

    @Override
    public void onTileRemoved(DataTile dataTile) {
        // Do nothing
    }

    @Override
    public void applyBatchUpdates() {
        synchronized (lock) {
            // Runs in queue order, so the last queued TimeSetter decides the layer's time; each
            // Runnable re-enters the already held lock.
            for (Runnable runnable : batchChanges) {
                runnable.run();
            }
            batchChanges.clear();
        }
    }

    @Override
    public int getLevelOfDetail() {
        synchronized (lock) {
            return levelOfDetail;
        }
    }

    @Override
    public void setLevelOfDetail(int level) {
        synchronized (lock) {
            // Leaves the layer alone when the level is unchanged.
            if (levelOfDetail != level) {
                levelOfDetail = level;
                if (renderLayer != null) {
                    renderLayer.setLodToRender(level);
                }
            }
        }
    }

    protected MapRect getProjectedScreenBounds() {
        // The zero case for screen bounds
        synchronized (lock) {
            // Before the first update, placeholders are given a zero-sized rectangle.
            return screenBounds == null
                    ? new MapRect(0, 0, 0, 0)
                    : pangeaCoordProvider.getProjectedRectForLatLngBounds(screenBounds);
        }
    }

    protected MapRect projectBounds(LatLngBounds bounds) {
        Preconditions.checkNotNull(bounds, "bounds cannot be null");
        // Not synchronized, since the provider is final and set in the constructor.
        return pangeaCoordProvider.getProjectedRectForLatLngBounds(bounds);
    }

    @Override
    @Nonnull
    public MapTileLayer getGraphicsLayer() {
        synchronized (lock) {
            // Despite @Nonnull, this fails rather than returning null when no layer exists.
            checkGraphicsInitialized();
            return renderLayer;
        }
    }

    @Override
    public boolean isRenderNeeded() {
        synchronized (lock) {
            // False while no layer exists.
            return renderLayer != null && renderLayer.needsUpdate();
        }
    }

    @Override
    public void destroy() {
        // Do nothing
    }

    protected PangeaCoordProvider getPangeaCoordProvider() {
        return pangeaCoordProvider;
    }

    @GuardedBy("lock")
    private void checkGraphicsInitialized() {
        Preconditions.checkState(renderLayer != null,
                                 "cannot modify layer before initializing graphics or after destroying the graphics");
    }

    private float convertMillisecondsToSeconds(int millis) {
        return millis / SECONDS_IN_MILLISECONDS;
    }

    @Override
    public void onZoomBegin() {
        // Do nothing
    }

    @Override
    public void onZoomEnd() {
        // Do nothing
    }

    protected void postLayerInit() {
        // Do nothing by default
    }

    /**
     * Lets subclasses add their own changes, which run after the entries already queued.
     */
    protected void queueBatchEntry(Runnable entry) {
        synchronized (lock) {
            batchChanges.add(entry);
        }
    }

    protected abstract MapTileLayer createLayer();

    /**
     * Captures the time values at queue time, not at apply time.
     */
    private class TimeSetter implements Runnable {

        private final long tileTime;
        private final long exactTime;

        TimeSetter(long tileTime, long exactTime) {
            this.tileTime = tileTime;
            this.exactTime = exactTime;
        }

        @Override
        public void run() {
            synchronized (lock) {
                // The layer may be destroyed between queuing and applying, in which case the
                // change is dropped.
                if (renderLayer != null) {
                    renderLayer.setCurrentTime(tileTime, exactTime);
                }
            }
        }
    }

    private class PlaceholderAdder implements Runnable {

        private final MapTile mapTile;
        private final MapTile parentMapTile;

        PlaceholderAdder(MapTile mapTile, MapTile parentMapTile) {
            this.mapTile = mapTile;
            this.parentMapTile = parentMapTile;
        }

        @Override
        public void run() {
            synchronized (lock) {
                if (renderLayer != null) {
                    // Screen bounds are projected at apply time, so the latest update() is used.
                    renderLayer.addMapTileWithPlaceholder(mapTile, parentMapTile, getProjectedScreenBounds());
                }
            }
        }
    }
}
