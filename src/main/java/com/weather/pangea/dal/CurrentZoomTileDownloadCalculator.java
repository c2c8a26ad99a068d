package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Tile download calculator that simply gets the exact tiles necessary. Will try to get the natural
 * tile zoom (plus offset), or the maximum available if the natural tile zoom is unavailable. If the result
 * is less than the specified minimum zoom, no tiles will be downloaded.
 */
@ThreadSafe
public class CurrentZoomTileDownloadCalculator extends AbstractTileDownloadCalculator {

    private final int minimumZoom;
    private final int offset;

    public CurrentZoomTileDownloadCalculator(int minimumZoom, int offset) {
        this.minimumZoom = minimumZoom;
        this.offset = offset;
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo info, ScreenBounds bounds) {
        // Example: zoom 4, offset 1, minimum 6 gives max(5, 6) = 6. If the product supports at
        // most 5, clamping gives 5, which is below 6, so -1 is returned.
        final int desiredZoom = Math.max(bounds.getZoom() + offset, minimumZoom);
        final int clamped = ProductUtils.clampLevelOfDetail(desiredZoom, info);

        // -1 means no zoom level should be downloaded
        return clamped < minimumZoom ? -1 : clamped;
    }

}
