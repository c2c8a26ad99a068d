/*
 * Forwards tile download completions from the downloader to a TileManager, one result at a time,
 * choosing the TileManager callback by the result's status. For each result it reads the tile,
 * product type, request time and optional run time, then reports the tile as loaded, empty or in
 * error. Only FAILED results also reach the failure listener. The request and user data are not
 * used.
 */
package com.weather.pangea.layer.tile;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import java.util.Collection;

import javax.annotation.concurrent.ThreadSafe;

/**
 * receives the tile completion notifications from the downloader, and passes them
 * on to TileManager
 */
@ThreadSafe
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TileManagerReceiver<UserDataT> implements TileReceiver<NativeBuffer, UserDataT> {
    private final TileManager tileManager;
    /**
     * Starts as a no-op, and setFailureListener rejects null, so the FAILED branch can call
     * onError without a null check.
     */
    private TileManagerReceiver.TileFailureListener listener = tile -> { };

    public TileManagerReceiver(TileManager tileManager) {
        this.tileManager = Preconditions.checkNotNull(tileManager, "tileManager cannot be null");
    }

    public void setFailureListener(TileManagerReceiver.TileFailureListener listener) {
        this.listener = Preconditions.checkNotNull(listener, "listener cannot be null");
    }

    @Override
    public void onCompletion(Collection<TileResult<NativeBuffer>> results, TileRequest request, UserDataT data) {
        // An empty collection makes no TileManager calls.
        for (TileResult<NativeBuffer> result : results) {
            handleTileCompletion(result);
        }
    }
    private void handleTileCompletion(TileResult<NativeBuffer> result) {
        TileDownloadParameters download = result.getTileDownloaded();
        Tile tile = download.getTile();
        RequestTime rt = result.getTileDownloaded().getTileRequestTime();
        long time = rt.getTime();
        // The run time is boxed and may be null; it is passed through unchanged.
        Long runTime = rt.getRunTime();
        int productType = download.getProductDownloadUnit().getProduct().getType();
        switch (result.getStatus()) {
            case NO_DATA: tileManager.onMapTileDataEmpty(tile, productType, time, runTime); break;
            // FAILED is the only status that notifies the listener; UNAVAILABLE below reports the
            // same TileManager error without it.
            case FAILED: tileManager.onMapTileDataError(tile, productType, time, runTime); listener.onError(tile); break;
            case COMPLETE: tileManager.onMapTileDataLoaded(tile, productType, result.getTileData(), time, runTime); break;
            case UNAVAILABLE: tileManager.onMapTileDataError(tile, productType, time, runTime); break;
        }
    }

    interface TileFailureListener {
        void onError(Tile tile);
    }
}
