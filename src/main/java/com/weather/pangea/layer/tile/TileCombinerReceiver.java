package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import java.util.Collection;

/**
 * Simple decorator used to allow in the middle TileResult transformation during Individual Requests.
 * @param <UserDataT> Associated with this request.
 */
public class TileCombinerReceiver<UserDataT> implements TileReceiver<NativeBuffer, UserDataT> {
    private final TileReceiver<NativeBuffer, ? super UserDataT> delegate;
    private final TileResultCombiner resultCombiner;

    /**
     * @param delegate tileReceiver to pass the result on.
     * @param resultCombiner combines the results before they are passed on.
     */
    public TileCombinerReceiver(TileReceiver<NativeBuffer, ? super UserDataT> delegate, TileResultCombiner resultCombiner) {
        // Both collaborators are rejected if null here, so onCompletion never has to check them.
        this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");
        this.resultCombiner = Preconditions.checkNotNull(resultCombiner, "resultCombiner cannot be null");
    }

    @Override
    public void onCompletion(Collection<TileResult<NativeBuffer>> results, TileRequest request, UserDataT userData) {
        // The delegate sees only the combined collection, never the raw results. The request and
        // userData are passed through unchanged.
        Collection<TileResult<NativeBuffer>> combined = resultCombiner.combineResults(results);
        delegate.onCompletion(combined, request, userData);
    }
}
