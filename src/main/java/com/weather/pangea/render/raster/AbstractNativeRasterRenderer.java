/*
 * Keeps one TimeRasterDisplay per RequestTime in a map and keeps each stored display in step with
 * the renderer's bounds, product info, opacity and visibility. setTimes chooses which time is
 * shown and which is prefetched, and hides the displays it replaces. Until markInitialized is
 * called, setTimes only records the times; markInitialized then shows and prefetches them.
 * Displays are created lazily by getOrCreateDisplay through the subclass's createDisplay, which
 * requires setListener and setProductInfo to have been called first. Removing a time destroys its
 * display and clears any matching visible or prefetch time.
 */
package com.weather.pangea.render.raster;

import android.support.annotation.FloatRange;

import com.weather.pangea.annotations.Beta;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.util.ObjectUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A base implementation of {@link NativeRasterRenderer}.
 * This class keeps track of {@link TimeRasterDisplay}s for each {@link RequestTime} known
 * to the renderer, additionally provides default implementations for different methods of this
 * renderer.
 *
 * @param <TimeDisplayT> the type of {@link TimeRasterDisplay} this renderer keeps track of
 */
@Beta
@NotThreadSafe
public abstract class AbstractNativeRasterRenderer<TimeDisplayT extends TimeRasterDisplay>
        implements NativeRasterRenderer {

    /**
     * Entries are added only by getOrCreateDisplay and removed only by the two removeTime
     * overloads; destroy() destroys displays but leaves their entries in place.
     */
    private final Map<RequestTime, TimeDisplayT> timeDisplayMap = new ConcurrentHashMap<>();

    private NativeRasterRendererListener listener;
    private boolean initialized;
    private @Nullable RequestTime visibleTime;
    private @Nullable RequestTime prefetchTime;
    private @Nullable ProductInfo currentProductInfo;
    private @Nullable ScreenBounds currentBounds;

    /**
     * Starts at -1 and is only stored and returned; it is never passed to the displays.
     */
    private long currentTime = -1;
    /**
     * Kept while hidden so that show() can restore it.
     */
    private @FloatRange(from = 0.0, to = 1.0) float opacity = 1f;
    private boolean visible = true;

    @Override
    public void update(LatLngBounds latLngBounds, int dataZoom) {
        // Stored so that displays created later by getOrCreateDisplay receive the same bounds.
        currentBounds = new ScreenBounds(latLngBounds, dataZoom);
        for (TimeDisplayT display : timeDisplayMap.values()) {
            display.setBounds(currentBounds);
        }
    }

    @Override
    public void show() {
        visible = true;
        // hide() pushes 0 to the displays without touching the stored opacity, so this restores
        // the last value set.
        updateDisplaysOpacity(getOpacity());
    }

    @Override
    public void hide() {
        visible = false;
        updateDisplaysOpacity(0);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isTimeLoaded(RequestTime requestTime) {
        TimeRasterDisplay display = timeDisplayMap.get(requestTime);
        // An unknown time reports false and does not create a display.
        return display != null && display.isLoaded();
    }

    @Override
    public void destroy() {
        for (TimeDisplayT timeQueryRenderer : timeDisplayMap.values()) {
            timeQueryRenderer.destroy();
        }
    }

    @Override
    public void setTimes(@Nullable RequestTime visibleTime, @Nullable RequestTime prefetchTime) {
        if (initialized) {
            setVisibleTime(visibleTime);
            // The visible time is set first so that setPrefetchTime compares against the new
            // visible time; a prefetch equal to the visible time is dropped, e.g. setTimes(t1, t1)
            // shows t1 and leaves no prefetch.
            setPrefetchTime(ObjectUtils.equalsWithNull(visibleTime, prefetchTime) ? null : prefetchTime);
        } else {
            this.visibleTime = visibleTime;
            this.prefetchTime = prefetchTime;
        }
    }

    private void setPrefetchTime(@Nullable RequestTime prefetchTime) {
        if (!ObjectUtils.equalsWithNull(prefetchTime, this.prefetchTime)) {
            // The old prefetch display is not hidden when it has just become the visible time, so
            // a prefetched time promoted to visible stays shown.
            if (this.prefetchTime != null && !this.prefetchTime.equals(visibleTime)) {
                getOrCreateDisplay(this.prefetchTime).hide();
            }
            this.prefetchTime = prefetchTime;
            if (this.prefetchTime != null) {
                getOrCreateDisplay(this.prefetchTime).prefetch();
            }
        }
    }

    private void setVisibleTime(@Nullable RequestTime visibleTime) {
        // Does nothing when the time is unchanged, including when both are null.
        if (!ObjectUtils.equalsWithNull(visibleTime, this.visibleTime)) {
            if (this.visibleTime != null) {
                getOrCreateDisplay(this.visibleTime).hide();
            }
            this.visibleTime = visibleTime;
            if (visibleTime != null) {
                getOrCreateDisplay(visibleTime).show();
            }
        }
    }

    @Override
    public void removeTime(RequestTime requestTime) {
        TimeRasterDisplay display = timeDisplayMap.remove(requestTime);
        if (display != null) {
            display.destroy();
        }

        // Clearing the matching times stops a later setTimes from recreating a display just to
        // hide it.
        if (requestTime.equals(visibleTime)) {
            visibleTime = null;
        }

        if (requestTime.equals(prefetchTime)) {
            prefetchTime = null;
        }
    }

    @Override
    public void setProductInfo(ProductInfo productInfo) {
        // Stored so that displays created later get the same product info.
        currentProductInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        for (TimeDisplayT display : timeDisplayMap.values()) {
            display.setProductInfo(productInfo);
        }
    }

    private TimeRasterDisplay getOrCreateDisplay(RequestTime requestTime) {
        // Both checks fail when the renderer is not ready, so showing a time needs setListener and
        // setProductInfo first.
        Preconditions.checkState(listener != null, "Cannot use renderer until listener has been set");
        Preconditions.checkState(currentProductInfo != null, "Cannot display a time without a product info");

        TimeDisplayT display = timeDisplayMap.get(requestTime);
        if (display == null) {

            display = createDisplay(requestTime, listener, currentProductInfo);
            timeDisplayMap.put(requestTime, display);
            if (currentBounds != null) {
                display.setBounds(currentBounds);
            }
            // A display created while the renderer is hidden starts at opacity 0.
            display.setOpacity(isVisible() ? getOpacity() : 0);
        }
        return display;
    }

    /**
     * Replays the times recorded by setTimes before initialization.
     */
    protected void markInitialized() {
        initialized = true;
        if (visibleTime != null) {
            getOrCreateDisplay(visibleTime).show();
        }

        if (prefetchTime != null) {
            getOrCreateDisplay(prefetchTime).prefetch();
        }
    }

    @Override
    public void setListener(NativeRasterRendererListener listener) {
        this.listener = Preconditions.checkNotNull(listener, "listener cannot be null");
    }

    @Override
    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    public long getDisplayTime() {
        return currentTime;
    }

    /**
     * exactTime is ignored, so the display time always equals the current time.
     */
    @Override
    public void setCurrentTime(long currentTime, long exactTime) {
        this.currentTime = currentTime;
    }

    @Override
    public void removeTime(long time) {
        // Matches on the time value alone, so every RequestTime with that time is removed; removal
        // goes through the iterator while the map is traversed.
        Iterator<Map.Entry<RequestTime, TimeDisplayT>> entryIter = timeDisplayMap.entrySet().iterator();
        while (entryIter.hasNext()) {
            Map.Entry<RequestTime, TimeDisplayT> next = entryIter.next();

            if (next.getKey().getTime() == time) {
                next.getValue().destroy();
                entryIter.remove();
            }
        }

        if (visibleTime != null && visibleTime.getTime() == time) {
            visibleTime = null;
        }

        if (prefetchTime != null && prefetchTime.getTime() == time) {
            prefetchTime = null;
        }
    }

    @Override
    public @FloatRange(from = 0.0, to = 1.0) float getOpacity() {
        return opacity;
    }

    @Override
    public void setOpacity(@FloatRange(from = 0.0, to = 1.0) float opacity) {
        // While hidden the value is only stored and is applied by show().
        Preconditions.checkArgument(opacity >= 0.0f && opacity <= 1.0f, "opacity must be between 0.0 and 1.0");
        this.opacity = opacity;
        if (isVisible()) {
            updateDisplaysOpacity(opacity);
        }
    }

    /**
     * Exposes the map's live value view, so it reflects later additions and removals.
     */
    protected Iterable<TimeDisplayT> getDisplays() {
        return timeDisplayMap.values();
    }

    private void updateDisplaysOpacity(float opacity) {
        for (TimeDisplayT display : timeDisplayMap.values()) {
            display.setOpacity(opacity);
        }
    }

    /**
     * Creates a new display corresponding to the provided {@link RequestTime}
     *
     * @param requestTime requestTime for which to create the display
     * @param listener listener for display events
     * @param productInfo productInfo with which to display
     * @return corresponding display
     */
    protected abstract TimeDisplayT createDisplay(RequestTime requestTime, NativeRasterRendererListener listener, ProductInfo productInfo);

    /**
     * Zoom callbacks are no-ops here.
     */
    @Override
    public void onZoomBegin() { }

    @Override
    public void onZoomEnd() { }
}
