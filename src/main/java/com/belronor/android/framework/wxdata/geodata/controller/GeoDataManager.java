package com.belronor.android.framework.wxdata.geodata.controller;

import android.content.Context;
import android.graphics.Rect;

import com.belronor.android.framework.settings.GeoOverlay;
import com.belronor.android.framework.settings.OverlayCategory;
import com.belronor.android.framework.wxdata.controller.helpers.GeoDataUpdateListener;
import com.belronor.android.framework.wxdata.geodata.declutter.GeoDecluttering;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.Earthquake;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.Hurricane;
import com.belronor.android.framework.wxdata.geodata.items.stormcells.StormCell;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the geodata overlays (earthquakes, storm cells, hurricanes, watch/warnings) of the map:
 * which are on, the map area and the location they are requested for; requests them, polls them
 * and tells the listeners.
 */
public class GeoDataManager {

    private static final long DEFAULT_POLLING_PERIOD = 600000;

    /** The collections last received, by type. */
    static class CollectionHolder {
        private final Map<GeoDataType, GeoDataCollection<? extends GeoObject>> collections =
                new EnumMap<GeoDataType, GeoDataCollection<? extends GeoObject>>(GeoDataType.class);

        synchronized void putGeoDataCollection(GeoDataType type, GeoDataCollection<? extends GeoObject> collection) {
            collections.put(type, collection);
        }

        synchronized GeoDataCollection<? extends GeoObject> getGeoDataCollection(GeoDataType type) {
            return collections.get(type);
        }
    }

    final CollectionHolder collectionHolder = new CollectionHolder();

    private final WxDataSettings settings;
    private final FeatureHolder featureHolder;
    private final Map<GeoDataType, GeoOverlay> overlays = new EnumMap<GeoDataType, GeoOverlay>(GeoDataType.class);
    private final Map<GeoDataType, String> categoryFeatureIds = new EnumMap<GeoDataType, String>(GeoDataType.class);
    private final Set<GeoDataType> enabledTypes = EnumSet.noneOf(GeoDataType.class);
    private final Set<GeoDataType> activeTypes = EnumSet.noneOf(GeoDataType.class);
    private final Set<GeoDataType> pendingTypes = EnumSet.noneOf(GeoDataType.class);
    private final Map<GeoDataType, ScheduledFuture<?>> pollingTasks =
            new EnumMap<GeoDataType, ScheduledFuture<?>>(GeoDataType.class);
    private final Set<GeoDataUpdateListener> updateListeners = new HashSet<GeoDataUpdateListener>();
    private ScheduledExecutorService executor;

    private volatile Location location;
    private volatile int zoomLevel = 1;
    private volatile Rect mapArea;

    public GeoDataManager(WxDataSettings settings, Collection<GeoOverlay> geoOverlays) {
        this.settings = settings;
        featureHolder = new FeatureHolder(settings);
        for (GeoOverlay overlay : geoOverlays) {
            GeoDataType type = overlay.getType();
            if (type == null) {
                continue;
            }
            overlays.put(type, overlay);
            if (type.isCategoryBased()) {
                OverlayCategory category = overlay.getDefaultCategory();
                if (category != null && isCategoryOn(category.featureId)) {
                    categoryFeatureIds.put(type, category.featureId);
                    enabledTypes.add(type);
                }
            } else if (overlay.isOnByDefault()) {
                enabledTypes.add(type);
            }
        }
    }

    public Context getAppContext() {
        return settings.getAppContext();
    }

    public FeatureHolder getFeatureHolder() {
        return featureHolder;
    }

    public void registerListener(GeoDataUpdateListener listener) {
        if (listener != null) {
            synchronized (updateListeners) {
                updateListeners.add(listener);
            }
        }
    }

    public void unregisterListener(GeoDataUpdateListener listener) {
        synchronized (updateListeners) {
            updateListeners.remove(listener);
        }
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Sets the location the watch/warnings are requested around.
     */
    public void setLocation(Location location) {
        Location old = this.location;
        this.location = location;
        if (location != null && (old == null || !location.getId().equals(old.getId()))) {
            for (GeoDataType type : GeoDataType.values()) {
                if (type.isDrawnInBoundingBox() && isOverlayEnabled(type)) {
                    update(type);
                }
            }
        }
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * @return the map area (E6: left/right longitudes, top/bottom latitudes), null for the whole map
     */
    public Rect getMapArea() {
        return mapArea;
    }

    /**
     * Sets the map area and zoom level and requests the overlays drawn over the map area.
     */
    public void setMapArea(int zoomLevel, Rect mapArea) {
        this.zoomLevel = zoomLevel;
        this.mapArea = mapArea;
        for (GeoDataType type : GeoDataType.values()) {
            if (!type.isDrawnInBoundingBox() && isOverlayEnabled(type)) {
                update(type);
            }
        }
    }

    /**
     * @return the feature requested for the type: the chosen category of a category based type
     */
    public synchronized String getCategoryFeatureId(GeoDataType type) {
        return type.isCategoryBased() ? categoryFeatureIds.get(type) : type.getFeatureId();
    }

    /**
     * Chooses the category of a category based type; the NONE category turns the overlay off.
     */
    public void setCategoryFeatureId(GeoDataType type, String featureId) {
        synchronized (this) {
            categoryFeatureIds.put(type, featureId);
        }
        setOverlayEnabled(type, isCategoryOn(featureId));
    }

    private static boolean isCategoryOn(String featureId) {
        return featureId != null && !featureId.equals(OverlayCategory.NONE.featureId);
    }

    /**
     * @return true if the overlay is on; while an exclusive overlay is on, the others are off
     */
    public synchronized boolean isOverlayEnabled(GeoDataType type) {
        if (!enabledTypes.contains(type)) {
            return false;
        }
        if (!type.isExclusive()) {
            for (GeoDataType enabled : enabledTypes) {
                if (enabled.isExclusive()) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setOverlayEnabled(GeoDataType type, boolean enabled) {
        Set<GeoDataType> wasEnabled = EnumSet.noneOf(GeoDataType.class);
        synchronized (this) {
            for (GeoDataType t : GeoDataType.values()) {
                if (isOverlayEnabled(t)) {
                    wasEnabled.add(t);
                }
            }
            if (enabled) {
                enabledTypes.add(type);
            } else {
                enabledTypes.remove(type);
            }
        }
        for (GeoDataType t : GeoDataType.values()) {
            boolean isEnabled = isOverlayEnabled(t);
            if (isEnabled && (t == type || !wasEnabled.contains(t))) {
                update(t);
            } else if (!isEnabled && wasEnabled.contains(t)) {
                cancelPolling(t);
                synchronized (updateListeners) {
                    for (GeoDataUpdateListener listener : updateListeners) {
                        listener.onGeoDataTypeDisabled(t);
                    }
                }
            }
        }
    }

    /**
     * Requests the data of every overlay that is on.
     */
    public void update() {
        for (GeoDataType type : GeoDataType.values()) {
            if (isOverlayEnabled(type)) {
                update(type);
            }
        }
    }

    private void update(GeoDataType type) {
        if (type.isDrawnInBoundingBox() && location == null) {
            return;
        }
        if (!startServerActivityIndication(type)) {
            return;
        }
        getExecutor().execute(type == GeoDataType.WEATHER_ALERT
                ? new WatchWarningDataRequestProcessor(type, this)
                : new GeoDataRequestProcessor(type, this));
    }

    private synchronized ScheduledExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "GeoDataRetriever");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    public long getPollingPeriod(GeoDataType type) {
        GeoOverlay overlay = overlays.get(type);
        long period = (overlay != null && overlay.getPolling() != null)
                ? overlay.getPolling().getPollingIntervalInMilliseconds() : -1;
        return period > 0 ? period : DEFAULT_POLLING_PERIOD;
    }

    void schedulePollingUpdates(final GeoDataType type) {
        cancelPolling(type);
        ScheduledExecutorService pollingExecutor = getExecutor();
        synchronized (pollingTasks) {
            pollingTasks.put(type, pollingExecutor.schedule(new Runnable() {
                public void run() {
                    if (isOverlayEnabled(type)) {
                        update(type);
                    }
                }
            }, getPollingPeriod(type), TimeUnit.MILLISECONDS));
        }
    }

    private void cancelPolling(GeoDataType type) {
        synchronized (pollingTasks) {
            ScheduledFuture<?> task = pollingTasks.remove(type);
            if (task != null) {
                task.cancel(false);
            }
        }
    }

    /**
     * @return false if a request of the type is already running; it is then requested again
     *         when that one ends
     */
    private synchronized boolean startServerActivityIndication(GeoDataType type) {
        if (!activeTypes.add(type)) {
            pendingTypes.add(type);
            return false;
        }
        return true;
    }

    void stopServerActivityIndication(GeoDataType type) {
        boolean pending;
        synchronized (this) {
            activeTypes.remove(type);
            pending = pendingTypes.remove(type);
        }
        if (pending && isOverlayEnabled(type)) {
            update(type);
        }
    }

    void notifyOnPreGeoDataUpdate(GeoDataType type) {
        synchronized (updateListeners) {
            for (GeoDataUpdateListener listener : updateListeners) {
                listener.onPreGeoDataUpdate(type);
            }
        }
    }

    void notifyOnGeoDataUpdateFailed(GeoDataType type) {
        stopServerActivityIndication(type);
        synchronized (updateListeners) {
            for (GeoDataUpdateListener listener : updateListeners) {
                listener.onGeoDataUpdateFailed(type);
            }
        }
    }

    @SuppressWarnings("unchecked")
    void notifyOnGeoDataUpdated(GeoDataType type, GeoDataCollection<? extends GeoObject> collection) {
        List<? extends GeoObject> data = collection.getData();
        if (type == GeoDataType.EARTHQUAKE) {
            data = declutter(type, (List<Earthquake>) data);
        } else if (type == GeoDataType.STORM_CELL) {
            data = declutter(type, (List<StormCell>) data);
        }
        synchronized (updateListeners) {
            for (GeoDataUpdateListener listener : updateListeners) {
                switch (type) {
                    case EARTHQUAKE:
                        listener.onUpdateEarthquakes((List<Earthquake>) data);
                        break;
                    case STORM_CELL:
                        listener.onUpdateStormCells((List<StormCell>) data);
                        break;
                    case HURRICANE:
                        listener.onUpdateHurricanes((List<Hurricane>) data);
                        break;
                    case WEATHER_ALERT:
                        listener.onUpdateWatchWarningBoxes((WatchWarningBoxCollection) collection);
                        break;
                }
            }
        }
        stopServerActivityIndication(type);
    }

    /**
     * @return the objects shown at the current zoom level if the overlay is decluttered, else all
     */
    private <T extends GeoObject & Comparable<T>> List<T> declutter(GeoDataType type, List<T> objects) {
        GeoOverlay overlay = overlays.get(type);
        if (overlay == null || !overlay.isUseDecluttering() || objects.isEmpty()) {
            return objects;
        }
        GeoDecluttering<T> decluttering = new GeoDecluttering<T>(new ArrayList<T>(objects));
        decluttering.prepareDeclutter();
        return decluttering.getObjectsForZoomLevel(zoomLevel);
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        synchronized (pollingTasks) {
            pollingTasks.clear();
        }
        activeTypes.clear();
        pendingTypes.clear();
    }
}
