/*
 * Chooses tile downloads by always using level of detail zero. Visible downloads are whatever the
 * request produces for level 0 with the given product info. The offscreen and target lists are
 * always empty, so only the level-zero visible set is ever requested.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

/**
 * {@link TileDownloadCalculator} that uses a level of detail of zero for all products and
 * only downloads the visible tiles at that level.
 */
@ThreadSafe
public class ZeroTileDownloadCalculator implements TileDownloadCalculator {
    @Override
    public Collection<TileDownloadParameters> getOkVisibleDownloads(
            TileRequest request, Map<ProductIdentifier, ProductInfo> info) {
        // The request does the tile selection; this class only fixes the level at 0 for every
        // product in the info map.
        return request.getAllDownloads(0, info);
    }

    @Override
    public Collection<TileDownloadParameters> getOkOffscreenDownloads(
            TileRequest request, Map<ProductIdentifier, ProductInfo> info) {
        // The fixed empty list cannot be modified, so callers must not add to it.
        return Collections.emptyList();
    }

    @Override
    public Collection<TileDownloadParameters> getTargetVisibleDownloads(
            TileRequest request, Map<ProductIdentifier, ProductInfo> info) {
        // No target level beyond zero is fetched, so there is nothing to return here.
        return Collections.emptyList();
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(
            TileRequest request, Map<ProductIdentifier, ProductInfo> info) {
        return Collections.emptyList();
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo info, ScreenBounds screenBounds) {
        // Neither argument is read, so the result is 0 for any product and any screen bounds.
        return 0;
    }
}
