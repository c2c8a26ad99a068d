package com.weather.pangea.dal;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Combines information about the {@link TileResult}s and gives a collection of {@link TileResult}s to use.
 * This is used when doing combining to determine if there were any errors, and whether or not any processing on the data should be
 * done.
 */
@ThreadSafe
public interface TileResultCombineStrategy<DataT> {
    /**
     * Combines {@code adjustedData} with {@code typeToResultsMap}.
     *
     * @param adjustedData the adjusted data
     * @param typeToResultsMap the type to results map
     * @return a collection of {@link TileResult}s that could be added to a fetch result.
     */
    Collection<TileResult<DataT>> combineWithData(@Nullable DataT adjustedData, Map<Integer, TileResult<DataT>> typeToResultsMap);

    /**
     * Sets the status ({@code noDataStatus}) of every {@link TileResult} in {@code typeToResultsMap} and returns them as a
     * collection.
     *
     * @param noDataStatus the status of {@link TileResult} that does not have any data
     * @param typeToResultsMap the type to results map
     * @return a collection of {@link TileResult}s with the status {@code noDataStatus}
     */
    Collection<TileResult<DataT>> combineWithoutData(TileResult.Status noDataStatus, Map<Integer, TileResult<DataT>> typeToResultsMap);
}
