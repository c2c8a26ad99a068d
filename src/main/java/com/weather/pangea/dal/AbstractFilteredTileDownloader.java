package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A {@link TileDownloader} that lets through only the tiles that pass a filter to its delegate; the others get a
 * result with the filtered status. The filter is asked when the download happens, not when it is queued.
 */
@ThreadSafe
abstract class AbstractFilteredTileDownloader<TileDataT> implements TileDownloader<TileDataT> {
    private final TileDownloader<TileDataT> delegate;
    private final TileResult.Status filteredStatus;

    AbstractFilteredTileDownloader(TileDownloader<TileDataT> delegate, TileResult.Status filteredStatus) {
        this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");
        this.filteredStatus = Preconditions.checkNotNull(filteredStatus, "filteredStatus cannot be null");
    }

    @Override
    public Collection<TileResult<TileDataT>> download(List<TileDownloadParameters> parameters) {
        List<TileDownloadParameters> passed = new ArrayList<>(parameters.size());
        Collection<TileDownloadParameters> filtered = new ArrayList<>();
        for (TileDownloadParameters parameter : parameters) {
            if (shouldFilter(parameter, parameter.getProductDownloadUnit())) {
                passed.add(parameter);
            } else {
                filtered.add(parameter);
            }
        }
        Collection<TileResult<TileDataT>> results = new ArrayList<>(parameters.size());
        results.addAll(TileResult.<TileDataT>createResultFor(filtered, filteredStatus));
        if (!passed.isEmpty()) {
            results.addAll(delegate.download(passed));
        }
        return results;
    }

    /**
     * The filter.
     *
     * @param tile the tile to download
     * @param data what is downloaded for the tile
     * @return true if the tile passes the filter and is downloaded, false if it gets the filtered status
     */
    protected abstract boolean shouldFilter(TileDownloadParameters tile, Object data);
}
