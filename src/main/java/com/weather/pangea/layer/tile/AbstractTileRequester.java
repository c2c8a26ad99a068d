package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestBuilder;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This partial implementation of the {@link RequestSupportTileRequester} interface provides
 * support for animation.
 * This class is to be extended so other classes can use a default implementation of the
 * {@link TileRequester} interface.
 */
@NotThreadSafe
public abstract class AbstractTileRequester implements RequestSupportTileRequester {

    /**
     * -1 means no time has been set yet. hasInvalidState depends on this value, so a real time of
     * -1 can never be requested.
     */
    protected long currentTime = -1;
    @Nullable
    protected Long nextTime;
    private ScreenBounds currentScreenBounds;
    private boolean requestIsStale;
    private final TileReceiver<NativeBuffer, String> receiver;
    private final String layerId;
    private final DataProvider<NativeBuffer> dataProvider;
    private final TileRequestFilterer<String> filterer;
    protected final ProductTypeGroup primaryProductGroup;
    private final TileDownloadCalculator downloadCalculator;
    /**
     * The product type groups used in addition to the {@link ProductTypeGroup primary product}.
     * This collection may be empty but may not be {@code null}.
     */
    private final Collection<ProductTypeGroup> supportProductGroups;
    private final LatLngBounds layerBounds;

    /**
     * Construct a new instance.
     *
     * @param layerId                 the id of the layer being requested (will be passed in {@link
     *                                TileRequest}s)
     * @param primaryProductGroup     the primary product group
     * @param supportProductGroups    the support product groups; may be empty but may not be {@code
     *                                null}
     *
     * @throws NullPointerException if any argument is {@code null}
     */
    protected AbstractTileRequester(String layerId, TileManager tileManager, DataProvider<NativeBuffer> dataProvider,
                                    TileDownloadCalculator downloadCalculator, ProductTypeGroup primaryProductGroup,
                                    Collection<ProductTypeGroup> supportProductGroups,
                                    TileReceiver<NativeBuffer, String> receiver, LatLngBounds layerBounds) {

        // Checked separately because the collection is copied below rather than assigned.
        Preconditions.checkNotNull(supportProductGroups, "supportProductGroups cannot be null");
        Preconditions.checkNotNull(tileManager, "tileManager cannot be null");
        this.receiver  = Preconditions.checkNotNull(receiver, "receiver cannot be null");
        this.layerId = Preconditions.checkNotNull(layerId, "layerId cannot be null");
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");
        // Tiles the tile manager already has loaded are skipped, so a repeated request only
        // downloads what is missing.
        this.filterer = new TileLoadedRequestFilter(tileManager);
        this.primaryProductGroup =
                Preconditions.checkNotNull(primaryProductGroup, "primaryProductGroup cannot be null");
        this.downloadCalculator =
                Preconditions.checkNotNull(downloadCalculator, "downloadCalculator cannot be null");
        // The collection is copied and wrapped read-only, so later changes to the caller's
        // collection do not change the requests.
        this.supportProductGroups = Collections.unmodifiableCollection(new ArrayList<>(supportProductGroups));
        this.layerBounds = Preconditions.checkNotNull(layerBounds, "layerBounds cannot be null");
    }

    @Override
    public void updateScreenBounds(ScreenBounds bounds) {
        currentScreenBounds = Preconditions.checkNotNull(bounds, "bounds cannot be null");
    }

    @Override
    public void updateCurrentTime(long time, @Nullable Long nextTime) {
        this.currentTime = time;
        this.nextTime = nextTime;
    }

    /**
     * A new time is considered new if it is different from be the current time or if the next time
     * has changed because that is bundled with the current time for bulk downloading.
     *
     * @param time the current time
     * @param candidateNextTime the new next time; may be {@code null}
     *
     * @return whether this is a new time
     */
    protected boolean isNewTime(long time, @Nullable Long candidateNextTime) {
        // A null candidate never counts as a change. For example, going from current 100 with next
        // 200 to current 100 with no next time is not a new time.
        boolean nextTimeChanged = candidateNextTime != null && !candidateNextTime.equals(nextTime);
        return currentTime != time || nextTimeChanged;
    }

    @Override
    public void requestNewDataIfStale() {
        if (!requestIsStale) {
            return;
        }
        requestNewData();
    }

    @Override
    public void register() {
        // Nothing to register.
    }

    @Override
    public void unregister() {
        // Nothing to unregister.
    }

    @Override
    public void requestNewData() {
        // These early returns leave requestIsStale set, so the next requestNewDataIfStale tries
        // again once the state allows it.
        if (hasInvalidState()) {
            return;
        }

        // The downloadUnits object relies on the currentScreenBounds and currentTime so it must be
        // created before the TileRequest
        List<TileDownloadUnit> downloadUnits = getDownloadUnits();
        if (downloadUnits.isEmpty()) {
            return; // no downloads to make
        }

        int targetLevelOfDetail =
                primaryProductGroup.getTargetLevelOfDetail(downloadCalculator, currentScreenBounds);
        if (targetLevelOfDetail < 0) { // if this happens, something is wrong with pyramids or LOD prefs
            return;
        }

        // Not stale anymore so don't think about requesting again!
        requestIsStale = false;
        // The stale flag is already cleared, so this request is not repeated until markStale is
        // called again.
        TileRequest request =
                new TileRequestBuilder(layerId, currentScreenBounds)
                        .addAllTilesToDownload(downloadUnits)
                        .setTargetLevelOfDetail(targetLevelOfDetail)
                        .setLayerBounds(layerBounds)
                        .build();

        // The filterer built in the constructor ignores the key argument.
        dataProvider.<String>downloadTiles(request, receiver, filterer, downloadCalculator, "");
    }

    /**
     * Each primary unit becomes one TileDownloadUnit. It bundles the support product units for the
     * same request time, and its index follows primary order.
     */
    private Collection<TileDownloadUnit> getDownloadUnitsForTime(long displayTime) {
        List<ProductDownloadUnit> productUnits = primaryProductGroup.createDownloadRequest(displayTime);
        Collection<TileDownloadUnit> result = new ArrayList<>(productUnits.size());
        int index = 0;
        for (ProductDownloadUnit unit : productUnits) {
            // The capacity is only a hint, because a support group may return more than one unit.
            List<ProductDownloadUnit> unitsForTile = new ArrayList<>(supportProductGroups.size() + 1);
            unitsForTile.add(unit);
            long time = unit.getRequestTime().getTime();
            for (ProductTypeGroup productGroup : supportProductGroups) {
                unitsForTile.addAll(productGroup.createDownloadRequest(time));
            }
            Long runTime = unit.getRequestTime().getRunTime();
            result.add(new TileDownloadUnit(new RequestTime(time, runTime), unitsForTile, index++));
        }
        return result;
    }

    /**
     * Download times are mapped to tile display times, and times with no display time are skipped.
     * If current and next both map to display time 300, only one set of units is built.
     */
    private List<TileDownloadUnit> getDownloadUnits() {
        List<TileDownloadUnit> units = new ArrayList<>();
        List<Long> downloadTimes = getDownloadTimes();
        // We have to check that we are not downloading the same time twice (just in case for some
        // reason the next time equals the current time)
        Collection<Long> uniqueDisplayTimes = new HashSet<>(downloadTimes.size());
        for (Long downloadTime : downloadTimes) {
            Long tileDisplayTime = primaryProductGroup.getTileDisplayTime(downloadTime);
            if (tileDisplayTime != null && uniqueDisplayTimes.add(tileDisplayTime)) {
                units.addAll(getDownloadUnitsForTime(tileDisplayTime));
            }
        }
        return units;
    }

    /**
     * Check for why this state is invalid, if any.
     *
     * @return {@code true} if this state is invalid or {@code false} if the state is valid
     */
    private boolean hasInvalidState() {
        // A null bounds value or the -1 time means nothing can be requested yet.
        return currentScreenBounds == null || currentTime == -1;
    }

    /**
     * Mark the current state as stale.
     */
    protected void markStale() {
        requestIsStale = true;
    }

    /**
     * Unlike requestNewData, this neither reads nor clears the stale flag and does not remove
     * duplicate times. It returns null when there are no units or the target level is -1.
     */
    @Override
    public TileRequest createTileRequest(ScreenBounds bounds, long animationId) {
        Collection<TileDownloadUnit> units = new ArrayList<>();
        for (Long requestTime : getTimesForRequest(animationId)) {
            units.addAll(getDownloadUnitsForTime(requestTime));
        }
        int targetLevelOfDetail =
                primaryProductGroup.getTargetLevelOfDetail(downloadCalculator, bounds);
        if (units.isEmpty() || targetLevelOfDetail == -1) {
            return null;
        }
        return new TileRequestBuilder(layerId, bounds)
                .addAllTilesToDownload(units)
                .setTargetLevelOfDetail(targetLevelOfDetail)
                .setLayerBounds(layerBounds)
                .build();
    }

    @Override
    public DataProvider<NativeBuffer> getDataProvider() {
        return dataProvider;
    }

    TileDownloadCalculator getDownloadCalculator() {
        return downloadCalculator;
    }

    TileReceiver<NativeBuffer, String> getReceiver() {
        return receiver;
    }

    LatLngBounds getLayerBounds() {
        return layerBounds;
    }

    protected abstract List<Long> getDownloadTimes();

    protected abstract List<Long> getTimesForRequest(long animationId);

    @Override
    public void onProductInfoUpdated() {
        // Here to be overriden by subclasses
    }


    private static class TileLoadedRequestFilter implements TileRequestFilterer<String> {

        private final TileManager tileManager;

        TileLoadedRequestFilter(TileManager tileManager) {
            this.tileManager = tileManager;
        }

        @Override
        public boolean isDownloadNeeded(TileDownloadParameters parameters, String key) {
            // A download is needed only when the tile is not loaded for this product type and
            // request time.
            return !tileManager.isTileLoaded(parameters.getTile(),
                    parameters.getProductDownloadUnit().getProduct().getType(),
                    parameters.getTileRequestTime().getTime());
        }
    }
}
