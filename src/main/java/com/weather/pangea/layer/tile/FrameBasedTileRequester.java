/*
 * Requests tiles for the frame being shown and, when known, the next frame, whenever the screen
 * bounds, the current and next time, or the product info change. Each change marks the request
 * stale; bounds and time changes then request at once through the base class, while a product info
 * update waits for the next requestNewDataIfStale call. The base class turns the times from
 * getDownloadTimes into tile display times and download units.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This implementation of the {@code RequestSupportTileRequester} interface handles all of the
 * logic to request current and future times of data given a current time and screen bounds.
 */
@NotThreadSafe
public class FrameBasedTileRequester extends AbstractTileRequester {

    public FrameBasedTileRequester(String layerId, TileManager tileManager, DataProvider<NativeBuffer>
            dataProvider, TileDownloadCalculator downloadCalculator,
                                   ProductTypeGroup primaryProductGroup, Collection<ProductTypeGroup>
                                           supportProductGroups, TileReceiver<NativeBuffer, String> receiver,
                                   LatLngBounds layerBounds) {
        super(layerId, tileManager, dataProvider, downloadCalculator,
                primaryProductGroup, supportProductGroups, receiver, layerBounds);
    }

    /**
     * Marks the current request as stale so new data is requested on the next
     * {@link #requestNewDataIfStale()}.
     */
    @Override
    public void onProductInfoUpdated() {
        super.onProductInfoUpdated();
        markStale();
    }

    @Override
    public void updateScreenBounds(ScreenBounds bounds) {
        super.updateScreenBounds(bounds);
        markStale();
        requestNewDataIfStale();
    }

    @Override
    public void updateCurrentTime(long time, @Nullable Long nextTime) {
        // Returns early when neither the time nor a non-null next time changed; a next time going
        // from a value to null counts as unchanged, so the old next time stays stored.
        if (!isNewTime(time, nextTime)) {
            return;
        }
        super.updateCurrentTime(time, nextTime);
        markStale();
        requestNewDataIfStale();
    }

    @Override
    protected List<Long> getTimesForRequest(long time) {
        // A time with no tile display time yields an empty list, so it adds no units to
        // createTileRequest.
        Long displayTime = primaryProductGroup.getTileDisplayTime(time);
        return displayTime != null
                ? Collections.singletonList(displayTime)
                : Collections.emptyList();
    }

    @Override
    protected List<Long> getDownloadTimes() {
        // Equal current and next times give a duplicate here; getDownloadUnits drops it by display
        // time.
        return nextTime == null
                ? Collections.singletonList(currentTime)
                : Arrays.asList(currentTime, nextTime);
    }
}
