/*
 * Receives batches of tile download results for a DataFeatureLayer and hands each outcome to the
 * layer through the given Handler, so the layer's callbacks run on that handler's thread rather
 * than the caller's. For completed results, every feature is first attached to the layer and given
 * computed values on the calling thread, so the layer gets features ready to use. The other
 * outcomes post only the tile's request time and tile.
 */
package com.weather.pangea.layer.overlay;

import android.os.Handler;

import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.model.feature.Feature;

import java.util.Collection;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Tile receiver for the {@link DataFeatureLayer}.
 */
@ThreadSafe
class FeatureTileReceiver implements TileReceiver<Collection<Feature>, String> {
    private final DataFeatureLayer layer;
    private final FeatureComputer featureComputer;
    private final Handler handler;

    /**
     * Constructs a new object.
     *
     * @param layer the layer notified of tile results
     * @param featureComputer computes values for received features
     * @param handler handler the layer is notified on
     */
    FeatureTileReceiver(DataFeatureLayer layer, FeatureComputer featureComputer, Handler handler) {
        this.layer = layer;
        this.featureComputer = featureComputer;
        this.handler = handler;
    }

    @Override
    public void onCompletion(Collection<TileResult<Collection<Feature>>> results, TileRequest request, String userData) {
        // Results are handled in list order and each posts its own message, so a batch of n
        // results queues up to n callbacks. A status outside the four listed cases posts nothing.
        for (TileResult<Collection<Feature>> result : results) {
            TileDownloadParameters params = result.getTileDownloaded();
            switch (result.getStatus()) {
                case NO_DATA:
                    onMapTileDataEmpty(params);
                    break;
                case FAILED:
                    onMapTileDataError(params);
                    break;
                case COMPLETE:
                    onMapTileDataLoaded(result, params);
                    break;
                case UNAVAILABLE:
                    onMapTileDataUnavailable(params);
                    break;
            }
        }
    }

    /**
     * Computed values are always recomputed and overwritten here, unlike
     * FeatureLayer.computeValues, which keeps a feature's existing computed value.
     */
    private void onMapTileDataLoaded(TileResult<Collection<Feature>> tileResult, final TileDownloadParameters parms) {
        final Collection<Feature> tileData = tileResult.getTileData();
        for (Feature feature : tileData) {
            feature.setLayer(layer);
            feature.setComputed(featureComputer.compute(feature));
        }
        // The collection is captured and read later on the handler's thread; it must not be
        // changed in between.
        handler.post(() -> layer.onMapTileDataLoaded(tileData, parms.getTileRequestTime(), parms.getTile()));
    }

    private void onMapTileDataError(final TileDownloadParameters parms) {
        handler.post(() -> layer.onMapTileDataError(parms.getTileRequestTime(), parms.getTile()));
    }

    private void onMapTileDataEmpty(final TileDownloadParameters parms) {
        handler.post(() -> layer.onMapTileDataEmpty(parms.getTileRequestTime(), parms.getTile()));
    }

    private void onMapTileDataUnavailable(final TileDownloadParameters parms) {
        handler.post(() -> layer.onMapTileDataUnavailable(parms.getTileRequestTime(), parms.getTile()));
    }
}
