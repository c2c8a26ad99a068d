package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class can be used as the tile download calculator for RadarAdvectionLayer. It enables the use
 * of particular calculators for radar and motion products.
 *
 * <p>It dispatches the DownloadCalculator methods based on the product type: radar products (types 1
 * and 2) go to one calculator and motion products (types 3 and 4) to the other.
 */
public class RadarAdvectionTileDownloadCalculator implements TileDownloadCalculator {
    private final TileDownloadCalculator radarCalculator;
    private final TileDownloadCalculator motionCalculator;

    public RadarAdvectionTileDownloadCalculator(TileDownloadCalculator radarCalculator, TileDownloadCalculator motionCalculator) {
        // Both calculators are required and are rejected if null.
        this.radarCalculator = Preconditions.checkNotNull(radarCalculator, "radarCalculator cannot be null");
        this.motionCalculator = Preconditions.checkNotNull(motionCalculator, "motionCalculator cannot be null");
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo productInfo, ScreenBounds screenBounds) {
        // Level of detail always comes from the radar calculator, even when productInfo describes
        // a motion product. Motion tiles therefore follow the radar level.
        return radarCalculator.getTargetLevelOfDetail(productInfo, screenBounds);
    }

    @Override
    public Collection<TileDownloadParameters> getOkVisibleDownloads(TileRequest currentRequest,
                                                                    Map<ProductIdentifier, ProductInfo> productInfoMap) {
        Collection<TileDownloadParameters> visibleDownloads = new ArrayList<TileDownloadParameters>();
        // Each sub-calculator sees only its own product types. Entries with a type other than 1
        // through 4 reach neither calculator, and no downloads are produced for them. Radar
        // downloads are added before motion downloads, so they come first in the result.
        visibleDownloads.addAll(radarCalculator.getOkVisibleDownloads(currentRequest, getProductsWithTypes(productInfoMap,
                1, 2)));
        visibleDownloads.addAll(motionCalculator.getOkVisibleDownloads(currentRequest, getProductsWithTypes(productInfoMap,
                3, 4)));
        return visibleDownloads;
    }

    @Override
    public Collection<TileDownloadParameters> getOkOffscreenDownloads(TileRequest currentRequest,
                                                                      Map<ProductIdentifier, ProductInfo> productInfoMap) {

        Collection<TileDownloadParameters> offscreenDownloads = new ArrayList<TileDownloadParameters>();
        offscreenDownloads.addAll(radarCalculator.getOkOffscreenDownloads(currentRequest, getProductsWithTypes(productInfoMap,
                1, 2)));
        offscreenDownloads.addAll(motionCalculator.getOkOffscreenDownloads(currentRequest, getProductsWithTypes(productInfoMap,
                3, 4)));
        return offscreenDownloads;
    }

    @Override
    public Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest currentRequest,
                                                                        Map<ProductIdentifier, ProductInfo> productInfoMap) {

        Collection<TileDownloadParameters> targetVisibleDownloads = new ArrayList<TileDownloadParameters>();
        targetVisibleDownloads.addAll(radarCalculator.getTargetVisibleDownloads(currentRequest, getProductsWithTypes(productInfoMap,
                1, 2)));
        targetVisibleDownloads.addAll(motionCalculator.getTargetVisibleDownloads(currentRequest, getProductsWithTypes(productInfoMap,
                3, 4)));
        return targetVisibleDownloads;
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest currentRequest,
                                                                          Map<ProductIdentifier, ProductInfo> productInfoMap) {

        Collection<TileDownloadParameters> targetOffscreenDownloads = new ArrayList<TileDownloadParameters>();
        targetOffscreenDownloads.addAll(radarCalculator.getTargetOffscreenDownloads(currentRequest, getProductsWithTypes(productInfoMap,
                1, 2)));
        targetOffscreenDownloads.addAll(motionCalculator.getTargetOffscreenDownloads(currentRequest, getProductsWithTypes(productInfoMap,
                3, 4)));
        return targetOffscreenDownloads;
    }

    /**
     * Create a map with only the entries that correspond to products with one of the given product types.
     * It is assumed that the map uses ProductIdentifiers (which have a typed int)
     * @param productInfoMap map of PIDs to ProductInfos
     * @param types product types
     * @return new map with filtered entries
     */
    private Map<ProductIdentifier, ProductInfo> getProductsWithTypes(Map<ProductIdentifier, ProductInfo> productInfoMap, Integer... types) {
        // The capacity of types.length is only a sizing hint, and the map grows as entries are
        // added. A new map is always returned and the input map is left unchanged. An empty input
        // gives an empty map.
        Map<ProductIdentifier, ProductInfo> filteredMap = new HashMap<ProductIdentifier, ProductInfo>(types.length);
        List<Integer> typesList = Arrays.asList(types);
        for (Map.Entry<ProductIdentifier, ProductInfo> entry : productInfoMap.entrySet()) {
            // contains compares the boxed product type with equals against the given Integer
            // values.
            if (typesList.contains(entry.getKey().getType())) {
                filteredMap.put(entry.getKey(), entry.getValue());
            }
        }
        return filteredMap;
    }
}
