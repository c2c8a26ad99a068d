package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Wrapper around any {@link TileDownloadCalculator} that checks the current zoom
 * level of the map before delegating. If the current level is valid, the calculator will be
 * delegated to in order to determine the target level of detail; if it is not valid, an
 * invalid level of detail is returned.
 */
@ThreadSafe
public class ZoomCheckedTileDownloadCalculatorWrapper implements TileDownloadCalculator {

    /**
     * Returned instead of asking the delegate when the map zoom is outside the configured range.
     */
    private static final int NON_VALID_LOD = -1;

    private final TileDownloadCalculator delegate;
    private final int minimumZoom;
    private final int maximumZoom;

    /**
     * Instantiates the Calculator
     * @param delegate Calculator to delegate to when zoom is valid
     * @param minimumZoom The minimum valid zoom (inclusive).
     * @param maximumZoom The maximum valid zoom (inclusive).
     */
    public ZoomCheckedTileDownloadCalculatorWrapper(TileDownloadCalculator delegate,
                                                    int minimumZoom,
                                                    int maximumZoom) {
        // The bounds are stored as given. If minimumZoom is greater than maximumZoom, no zoom
        // passes the check and every call returns NON_VALID_LOD.
        this.delegate = delegate;
        this.minimumZoom = minimumZoom;
        this.maximumZoom = maximumZoom;
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo info, ScreenBounds screen) {
        int zoom = screen.getZoom();
        // Both bounds are inclusive. With minimum 3 and maximum 10, zooms 3 and 10 are delegated,
        // while 2 and 11 give -1.
        if (minimumZoom <= zoom && zoom <= maximumZoom) {
            return delegate.getTargetLevelOfDetail(info, screen);
        } else {
            return NON_VALID_LOD;
        }
    }

    /**
     * The download lists always come straight from the delegate; the zoom check only affects
     * getTargetLevelOfDetail.
     */
    @Override
    public Collection<TileDownloadParameters> getOkVisibleDownloads(TileRequest request,
                                                                    Map<ProductIdentifier, ProductInfo> map) {
        return delegate.getOkVisibleDownloads(request, map);
    }

    @Override
    public Collection<TileDownloadParameters> getOkOffscreenDownloads(TileRequest request,
                                                                      Map<ProductIdentifier, ProductInfo> map) {
        return delegate.getOkOffscreenDownloads(request, map);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest request,
                                                                        Map<ProductIdentifier, ProductInfo> map) {
        return delegate.getTargetVisibleDownloads(request, map);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest request,
                                                                          Map<ProductIdentifier, ProductInfo> map) {
        return delegate.getTargetOffscreenDownloads(request, map);
    }
}
