package com.weather.pangea.dal;

import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A {@link TileRetriever} that uses a {@link TileRetriever} to download the tiles and a group of other classes to do the combining of
 * the downloaded tiles.
 * This is a decorator of the {@link TileRetriever}, effectively this will fetch the data using the delegate and then combine the
 * downloaded results.
 */
@ThreadSafe
public class TileCombinerRetriever implements TileRetriever<NativeBuffer> {
    private final TileRetriever<NativeBuffer> delegate;
    private final TileResultCombiner combiner;

    /**
     * Creates a new {@link TileCombinerRetriever}.
     * @param primaryProductType the primary product type
     * @param organizer this organizes the {@link TileResult}
     * @param delegate the delegate to use to actually download the data.
     * @param dataCombiner the data combiner to use to combine {@link com.weather.pangea.dal.TileResult} together
     */
    public TileCombinerRetriever(int primaryProductType, TileCombineResultOrganizer organizer, TileRetriever<NativeBuffer> delegate,
                                 DataCombiner dataCombiner) {
        this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");

        // Because the organizer is supplied, the builder skips its check that the primary type is
        // among the products. No replacement type is set, so the default strategy keeps the
        // primary product. A null organizer or dataCombiner is rejected by the builder setters.
        combiner = new TileResultCombinerBuilder().setResultOrganizer(organizer).setDataCombiner(dataCombiner)
                                                  .setPrimaryProductType(primaryProductType).build();
    }

    @Override
    public Collection<TileResult<NativeBuffer>> fetch(List<TileDownloadParameters> parameters) throws IOException, ValidationException {
        Collection<TileResult<NativeBuffer>> fetch = delegate.fetch(parameters);
        // The combiner may destroy the data of complete results it grouped for combining, so
        // callers must use the returned collection and not the raw fetch.
        return combiner.combineResults(fetch);
    }

    @Override
    public void prefetch(List<TileDownloadParameters> parameters) {
        // Prefetch returns nothing to combine, so it is forwarded unchanged.
        delegate.prefetch(parameters);
    }
}
