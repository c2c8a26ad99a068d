package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

/**
 * This calculates what puzzle pieces should be downloaded. The two main kinds of puzzle pieces that can be downloaded are visible
 * and offscreen.
 * Visible puzzle pieces are pieces that are in the bounds of the current view. There is a 'target' level of detail for visible
 * pieces. It is possible to use a different level of detail, which zoomed out at the same thing, to speed up downloading.
 * Using a lower level of detail is called 'prefetching'.
 * Offscreen puzzle pieces are pieces that are NOT in the bounds of the current view. These could be offscreen pieces that are at the
 * target level of detail or at a different level of detail.
 * There are also 'ok' downloads. These calculate redundant or unneeded information. For example, if you request a different resolution
 * of pixels, the ok calculations can use the data that is already present.
 */
@ThreadSafe
public interface TileDownloadCalculator {
    /**
     * Calculates the target level of detail that should be downloaded for {@code productInfo} for the users screen.
     * @param productInfo information necessary to read the product.
     * @param screenBounds information describing the users screen and zoom level
     */
    int getTargetLevelOfDetail(ProductInfo productInfo, ScreenBounds screenBounds);

    /**
     * Calculates the at target level of detail that should be downloaded for {@code productInfo} for the users screen.
     * These are pieces that should always be downloaded.
     * @param tileRequest information describing what is being requested for download.
     * @param productInfos information necessary to read the product.
     */
    Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest tileRequest,
                                                                                     Map<ProductIdentifier, ProductInfo> productInfos);

    /**
     * Calculates the off target level of detail visible tiles that should be downloaded for {@code productInfo} for the users screen.
     * @param tileRequest information describing what is being requested for download.
     * @param productInfos information necessary to read the product.
     */
    Collection<TileDownloadParameters> getOkVisibleDownloads(TileRequest tileRequest,
                                                                                 Map<ProductIdentifier, ProductInfo> productInfos);

    /**
     * Calculates the at target level of detail offscreen tiles that should be downloaded for {@code productInfo} for the users screen.
     * @param tileRequest information describing what is being requested for download.
     * @param productInfos information necessary to read the product.
     */
    Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest tileRequest,
                                                                                       Map<ProductIdentifier, ProductInfo> productInfos);

    /**
     * Calculates the not at target level of detail offscreen tiles that should be downloaded for {@code productInfo} for the users
     * screen.
     * @param tileRequest information describing what is being requested for download.
     * @param productInfos information necessary to read the product.
     */
    Collection<TileDownloadParameters> getOkOffscreenDownloads(TileRequest tileRequest,
                                                                                   Map<ProductIdentifier, ProductInfo> productInfos);
}
