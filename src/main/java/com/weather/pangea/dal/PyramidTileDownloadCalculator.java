package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;

import javax.annotation.concurrent.ThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * For associated products having a pyramid of tiles, this tile downloader will pick the most detailed
 * product that is not more detailed than the given screenBounds. For 512-width tiles, this will grab one zoom level
 * lower to avoid downloading more data than smaller tiles.
 */
@ThreadSafe
public class PyramidTileDownloadCalculator extends AbstractTileDownloadCalculator {

    private final static int LARGE_TILE_SIZE = 512;

    @Override
    public int getTargetLevelOfDetail(ProductInfo info, ScreenBounds bounds) {
        checkNotNull(bounds, "bounds cannot be null");
        checkNotNull(info, "info cannot be null");

        final ProductMetaData metadata = info.getMetaData();
        int desiredZoom = bounds.getZoom();

        // Use one zoom level lower for large tiles
        desiredZoom -= metadata.getTileWidth() >= LARGE_TILE_SIZE ? 1 : 0;
        // -1 means nothing should be downloaded.
        if (metadata.getMinimumLevelOfDetail() > desiredZoom) {
            return -1;
        }

        // find the closest zoom level below the desired
        for (int index = metadata.getPyramid().size() -1; index >= 0; index--) {
            if (metadata.getPyramid().get(index) <= desiredZoom) {
                return metadata.getPyramid().get(index);
            }
        }
        // if nothing found, grab the first zoom level
        return metadata.getPyramid().get(0);
    }
}
