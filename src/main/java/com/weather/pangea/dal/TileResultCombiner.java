package com.weather.pangea.dal;

import com.weather.pangea.graphics.NativeBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

/**
 * This class uses a {@link TileCombineResultOrganizer} to find the results that need to be combined. It then choses to either do, or
 * not do combining and then uses {@link TileResultCombineStrategy} to determine what data to return.
 * In the case where combining needs to occur, it calls {@link DataCombiner#combineData(Map)} and then uses the strategy
 * {@link TileResultCombineStrategy#combineWithData(Object, Map)} to determine what to return.
 * In the case where combining is not needed, the results are returned unaltered.
 * When combining is done, the data of the complete results that were combined is destroyed.
 */
@ThreadSafe
public class TileResultCombiner {
    private final TileCombineResultOrganizer organizer;
    private final DataCombiner dataCombiner;
    private final TileResultCombineStrategy<NativeBuffer> combineStrategy;

    TileResultCombiner(TileResultCombinerBuilder builder) {
        this.organizer = builder.getResultOrganizer();
        this.dataCombiner = builder.getDataCombiner();
        this.combineStrategy = builder.getResultCombineStrategy();
    }

    /**
     * Combines {@code results} if needed
     * @param results the unaltered results
     * @return return the result of combining the results
     */
    public Collection<TileResult<NativeBuffer>> combineResults(Collection<TileResult<NativeBuffer>> results) {
        final TileCombineResultOrganizer.OrganizedResults organizedResults = organizer.organize(results);

        // When no result has a combining type, the original collection is returned as is, not a
        // copy, and no data is destroyed.
        if (!organizedResults.isCombiningNeeded()) {
            return results;
        }

        final Collection<TileResult<NativeBuffer>> combinedResults = new ArrayList<>(results.size());
        combinedResults.addAll(organizedResults.getResultsNotToCombine());
        final Map<Integer, TileResult<NativeBuffer>> typeToResultsMap = organizedResults.getTypeToResultsMap();
        // The checks run in a fixed priority: filtered, then no data, then failure, then
        // unavailable. Only the first match is reported, and that status is applied to every
        // result in the map.
        if (organizedResults.isResultFiltered()) {
            combinedResults.addAll(combineStrategy.combineWithoutData(TileResult.Status.FILTERED, typeToResultsMap));
        } else if (organizedResults.isResultNoData()) {
            combinedResults.addAll(combineStrategy.combineWithoutData(TileResult.Status.NO_DATA, typeToResultsMap));
        } else if (organizedResults.isResultFailure()) {
            combinedResults.addAll(combineStrategy.combineWithoutData(TileResult.Status.FAILED, typeToResultsMap));
        } else if (organizedResults.isResultUnavailable()) {
            combinedResults.addAll(combineStrategy.combineWithoutData(TileResult.Status.UNAVAILABLE, typeToResultsMap));
        } else {
            // The data combiner runs only when none of the four flags is set.
            final NativeBuffer data = dataCombiner.combineData(typeToResultsMap);
            combinedResults.addAll(combineStrategy.combineWithData(data, typeToResultsMap));
        }

        // Cleanup runs after the strategy, in every branch, so the buffers are still alive while
        // combining reads them. Complete inputs lose their data even when combining was skipped
        // because another type failed.
        cleanupOldResults(organizedResults.getResultsToCombine());

        return combinedResults;
    }

    private void cleanupOldResults(Iterable<TileResult<NativeBuffer>> resultsToCombine) {
        for (TileResult<NativeBuffer> result : resultsToCombine) {
            // Only complete results have their data destroyed. Other statuses are left alone.
            if (result.getStatus() == TileResult.Status.COMPLETE) {
                result.getTileData().destroy();
            }
        }
    }
}
