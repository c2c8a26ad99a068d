package com.weather.pangea.dal;

import com.weather.pangea.graphics.NativeBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Implementation of {@link TileResultCombineStrategy} that will simply
 * "keep" the same products in order to produce a tile result.  This means
 * that if {@link #combineWithData(com.weather.pangea.graphics.NativeBuffer, java.util.Map)}
 * is called, a buffer will be produced only for products that are complete. The
 * product with the primary type passed to the constructor will get the data passed
 * to that function.
 */
@ThreadSafe
class KeepProductsTileResultCombineStrategy implements TileResultCombineStrategy<NativeBuffer> {

    private final int primaryType;

    /**
     * Construct a new KeepProductsTileResultCombineStrategy that will simply
     * use the primary type to determine what data to pass to any downloaded products
     * @param primaryType The primary type of the products, this should be the same type
     * as the product key that this combine strategy will be assembling tiles for
     */
    KeepProductsTileResultCombineStrategy(int primaryType) {
        this.primaryType = primaryType;
    }

    @Override
    public Collection<TileResult<NativeBuffer>> combineWithoutData(TileResult.Status status,
                                    Map<Integer, TileResult<NativeBuffer>> tileResults) {
        // Every incoming product gets the given status with no data. The output has one result per
        // entry in the map.
        Collection<TileResult<NativeBuffer>> results = new ArrayList<TileResult<NativeBuffer>>(tileResults.size());
        for (final TileResult<NativeBuffer> tileResult : tileResults.values()) {
            results.add(new TileResult<NativeBuffer>(tileResult.getTileDownloaded(), status, null));
        }
        return results;
    }

    @Override
    public Collection<TileResult<NativeBuffer>> combineWithData(@Nullable NativeBuffer data,
                                    Map<Integer, TileResult<NativeBuffer>> tileResults) {
        Collection<TileResult<NativeBuffer>> results = new ArrayList<TileResult<NativeBuffer>>(tileResults.size());
        for (final TileResult<NativeBuffer> tileResult : tileResults.values()) {
            final int productType = tileResult.getTileDownloaded().getProductDownloadUnit().getProduct().getType();
            // The primary product gets the passed data, which may be null. Other products keep
            // COMPLETE with an empty zero-size buffer. Anything else gets null.
            NativeBuffer passThroughData = (productType == primaryType) ? data :
                    tileResult.getStatus() == TileResult.Status.COMPLETE ? NativeBuffer.allocate(0) :
                    null;
            // Status comes only from whether data is null, so a primary product given null data
            // becomes NO_DATA, whatever its incoming status.
            results.add(new TileResult<NativeBuffer>(tileResult.getTileDownloaded(),
                    passThroughData == null ? TileResult.Status.NO_DATA : TileResult.Status.COMPLETE,
                    passThroughData));
        }
        return results;
    }
}
