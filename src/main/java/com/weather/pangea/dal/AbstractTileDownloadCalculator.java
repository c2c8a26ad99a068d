/*
 * Shared base for tile download calculators. Three strategy objects each ask a TileRequest for one
 * kind of download: bounded, non-bounded or surrounding. getDownloadParameters runs one chosen
 * strategy once per product, with that product's own clamped level of detail, and merges the
 * results. The target methods feed the request's stored target level of detail through this path,
 * while the ok methods return nothing unless a subclass overrides them. The class keeps no
 * instance state, so every strategy is a shared static constant.
 */
package com.weather.pangea.dal;

import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Abstract implementation of {@link TileDownloadCalculator} for ease.
 */
@ThreadSafe
public abstract class AbstractTileDownloadCalculator implements TileDownloadCalculator {

    /**
     * Strategy that turns a request, a level of detail and a product map into download parameters.
     * getDownloadParameters always hands it a map with exactly one entry.
     */
    @ThreadSafe
    protected interface DownloadParamsFunction {
        Collection<TileDownloadParameters> getDownloadParametersFor(TileRequest request, int levelOfDetail,
                                                                    Map<ProductIdentifier, ProductInfo> info);
    }


    /**
     * Asks the request for its bounded downloads; the target visible path uses this strategy.
     */
    protected static final DownloadParamsFunction ON_SCREEN_FUNCTION =
            new DownloadParamsFunction() {
                @Override
                public Collection<TileDownloadParameters> getDownloadParametersFor(TileRequest request,
                                                                                   int levelOfDetail,
                                                                                   Map<ProductIdentifier, ProductInfo>
                                                                                           infoMap) {
                    return request.getBoundedDownloads(levelOfDetail, infoMap);
                }
            };

    /**
     * Asks the request for its non-bounded downloads at the given level.
     */
    protected static final DownloadParamsFunction OFF_SCREEN_FUNCTION =
            new DownloadParamsFunction() {
                @Override
                public Collection<TileDownloadParameters> getDownloadParametersFor(TileRequest request,
                                                                                   int levelOfDetail,
                                                                                   Map<ProductIdentifier, ProductInfo>
                                                                                                info) {
                    return request.getNonBoundedDownloads(levelOfDetail, info);
                }
            };

    /**
     * Asks the request for its surrounding downloads; the target offscreen path uses this strategy
     * rather than the non-bounded one.
     */
    protected static final DownloadParamsFunction SURROUNDING_FUNCTION =
            new DownloadParamsFunction() {
                @Override
                public Collection<TileDownloadParameters> getDownloadParametersFor(TileRequest request,
                                                                                   int levelOfDetail,
                                                                                   Map<ProductIdentifier, ProductInfo>
                                                                                           infoMap) {
                    return request.getSurroundingDownloads(levelOfDetail, infoMap);
                }
            };

    /**
     * A method that will get the download parameters that need to be downloaded for a productKey/requestInfo.
     *
     * @param levelOfDetail The level of detail downloads should grab
     *
     * @param infoMap              A map of product keys to product metadata
     * @return A Collection of TileDownloadParameters for all products in the map
     */
    protected Collection<TileDownloadParameters> getDownloadParameters(TileRequest request, int levelOfDetail,
                                                          Map<ProductIdentifier, ProductInfo> infoMap,
                                                          DownloadParamsFunction getDownloadParams) {

        Collection<TileDownloadParameters> retVal = new ArrayList<TileDownloadParameters>();

        for (Map.Entry<ProductIdentifier, ProductInfo> entry : infoMap.entrySet()) {
            ProductInfo productInfo = entry.getValue();
            // Each product is clamped on its own, so a single request can yield different levels
            // for different products in the same map.
            int levelOfDetailToUse = ProductUtils.clampLevelOfDetail(levelOfDetail, productInfo);
            // Splitting the map into one-entry maps keeps the strategy from producing downloads
            // for other products at this product's clamped level.
            Map<ProductIdentifier, ProductInfo> infoToPass = Collections.singletonMap(entry.getKey(), productInfo);
            Collection<TileDownloadParameters> downloadsThisProductShouldDo =
                    getDownloadParams.getDownloadParametersFor(request, levelOfDetailToUse, infoToPass);

            // Results are appended in the map's iteration order, and an empty map yields an empty
            // list.
            retVal.addAll(downloadsThisProductShouldDo);
        }
        return retVal;
    }

    @Override
    public Collection<TileDownloadParameters> getOkVisibleDownloads(
					         TileRequest request,
                             Map<ProductIdentifier,
                             ProductInfo> infoMap) {
        // No ok downloads by default; a subclass that wants a coarse fallback level overrides this
        // method.
        return Collections.emptyList();
    }

    @Override
    public Collection<TileDownloadParameters> getOkOffscreenDownloads(TileRequest request,
                                                                           Map<ProductIdentifier, ProductInfo> infoMap){
        return Collections.emptyList();
    }

    @Override
    public Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest request,
                                            Map<ProductIdentifier, ProductInfo> infoMap) {
        // Starts from the level already stored on the request, then clamps it per product inside
        // getDownloadParameters.
        return getDownloadParameters(request, request.getTargetLevelOfDetail(), infoMap, ON_SCREEN_FUNCTION);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest request,
                                           Map<ProductIdentifier, ProductInfo> infoMap) {
        // Offscreen target downloads come from the surrounding set, not the non-bounded set that
        // OFF_SCREEN_FUNCTION would give.
        return getDownloadParameters(request, request.getTargetLevelOfDetail(), infoMap, SURROUNDING_FUNCTION);
    }

}
