package com.weather.pangea.dal;

import com.weather.pangea.geom.Tile;

import java.io.IOException;
import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Gets which tiles of a product hold data, so that tiles without data need not be downloaded.
 */
@ThreadSafe
public interface TileCoverageRetriever {

    /**
     * @return the tiles of the parameters' product, time and zoom level that hold data, null if unknown
     */
    @CheckForNull
    Collection<Tile> fetch(TileDownloadParameters parameters) throws IOException, ValidationException;
}
