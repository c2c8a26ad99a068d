package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * Tile download calculator with hard coded logic for radar motion tiles. It only produces
 * "ok" downloads, at a level of detail clamped from a fixed desired level of detail.
 */
public class RadarMotionTileDownloadCalculator implements TileDownloadCalculator {

    /**
     * Implements TileDownloadCalculator directly, so all four download methods are defined here.
     */
    private final int desiredLevelOfDetail;

    /**
     * Constructs a new calculator that will clamp the desired level of detail to what each product supports.
     * @param desiredLevelOfDetail the level of detail to download
     */
    public RadarMotionTileDownloadCalculator(int desiredLevelOfDetail) {
        this.desiredLevelOfDetail = desiredLevelOfDetail;
    }

    @Override
    public int getTargetLevelOfDetail(final ProductInfo info, final ScreenBounds bounds) {
        checkNotNull(bounds, "bounds cannot be null");
        checkNotNull(info, "info cannot be null");

        // The bounds are only null-checked. The result depends only on the fixed level and the
        // product's range.
        return ProductUtils.clampLevelOfDetail(desiredLevelOfDetail, info);
    }

    @Override
    public Collection<TileDownloadParameters> getOkVisibleDownloads(TileRequest request,
                                            Map<ProductIdentifier, ProductInfo> infoMap) {
        checkNotNull(request, "request cannot be null");
        checkNotNull(infoMap, "info cannot be null");
        // One level, taken from the type 3 product, is applied to every product in the map without
        // clamping each one.
        return request.getBoundedDownloads(getTargetLevelOfDetail(request, infoMap), infoMap);
    }

    @Override
    public Collection<TileDownloadParameters> getOkOffscreenDownloads(TileRequest request,
                                           Map<ProductIdentifier, ProductInfo> infoMap) {
        checkNotNull(request, "request cannot be null");
        checkNotNull(infoMap, "info cannot be null");
        return request.getNonBoundedDownloads(getTargetLevelOfDetail(request, infoMap), infoMap);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest request,
                                            Map<ProductIdentifier, ProductInfo> infoMap) {
        // Always empty. Radar motion requests come entirely from the ok downloads.
        return Collections.emptyList();
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest request,
                                           Map<ProductIdentifier, ProductInfo> infoMap) {
        return Collections.emptyList();
    }

    private int getTargetLevelOfDetail(TileRequest request,
                                   Map<ProductIdentifier, ProductInfo> infoMap) {
        // If several entries have type 3, the first in map iteration order wins.
        for (Map.Entry<ProductIdentifier, ProductInfo> infoEntry : infoMap.entrySet()) {
            final ProductIdentifier productIdentifier = infoEntry.getKey();
            // type 3 is the u portion of the motion data
            if (productIdentifier.getType() == 3) {
                return getTargetLevelOfDetail(infoEntry.getValue(), request.getScreenBounds());
            }
        }
        // Also thrown for an empty map.
        throw new IllegalArgumentException("infoMap did not contain a product for the u portion of " +
                "the motion data.");
    }
}
