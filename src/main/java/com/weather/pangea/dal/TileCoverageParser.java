package com.weather.pangea.dal;

import com.weather.pangea.geom.Tile;

import java.util.Collection;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Turns a server's tile coverage document into the tiles that hold data.
 */
@ThreadSafe
public interface TileCoverageParser {

    /**
     * @param data the document downloaded for the parameters' product, time and zoom level
     * @return the tiles of that zoom level that hold data
     * @throws ValidationException if the document is not valid
     */
    Collection<Tile> parse(byte[] data, TileDownloadParameters parameters) throws ValidationException;
}
