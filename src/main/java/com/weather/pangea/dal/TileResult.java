package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The outcome of downloading one tile of one product. Only a {@link Status#COMPLETE} result holds data.
 *
 * @param <TileDataT> the type of the tile's data
 */
@Immutable
public class TileResult<TileDataT> {

    /**
     * How a tile download ended.
     */
    public enum Status {
        /** The tile was downloaded and holds data. */
        COMPLETE,
        /** The tile exists but has no data, e.g. there is nothing to show in it. */
        NO_DATA,
        /** The download failed (network or server error, unreadable data); it may be retried. */
        FAILED,
        /** The tile cannot be had, e.g. the product or its time is not available from the server. */
        UNAVAILABLE,
        /** The download was not made because the request's filter did not want it. */
        FILTERED
    }

    private final TileDownloadParameters tileDownloaded;
    private final Status status;
    @Nullable
    private final TileDataT tileData;

    public TileResult(TileDownloadParameters tileDownloaded, Status status, @Nullable TileDataT tileData) {
        this.tileDownloaded = Preconditions.checkNotNull(tileDownloaded, "tileDownloaded cannot be null");
        this.status = Preconditions.checkNotNull(status, "status cannot be null");
        this.tileData = tileData;
    }

    /**
     * @return a result without data with the status for each of the parameters
     */
    public static <TileDataT> Collection<TileResult<TileDataT>> createResultFor(
            Collection<TileDownloadParameters> parameters, Status status) {
        Collection<TileResult<TileDataT>> results = new ArrayList<>(parameters.size());
        for (TileDownloadParameters parameter : parameters) {
            results.add(new TileResult<TileDataT>(parameter, status, null));
        }
        return results;
    }

    public TileDownloadParameters getTileDownloaded() {
        return tileDownloaded;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * @return the data, null unless the status is {@link Status#COMPLETE}
     */
    @CheckForNull
    public TileDataT getTileData() {
        return tileData;
    }

    @Override
    public String toString() {
        return "TileResult{tileDownloaded=" + tileDownloaded + ", status=" + status + '}';
    }
}
