/*
 * Static helpers that size and bound level-of-detail requests against a product's metadata; the
 * class holds no state and cannot be instantiated.
 */
package com.weather.pangea.model.tile;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class ProductUtils {

    private ProductUtils() {
        // no instantiation of this class
    }

    /**
     * With 256x256 tiles and a 2x3 tile grid this is 256*2*256*3 = 393216. The product is taken in
     * long so it cannot overflow, then capped at Integer.MAX_VALUE before the int cast.
     */
    public static int getPixelCountToCoverBounds(int levelOfDetail, ProductInfo productInfo, LatLngBounds requestBounds) {
        ProductMetaData metaData = productInfo.getMetaData();
        TileGrid tileGrid = Tile.tilesInBounds(requestBounds, levelOfDetail);
        return (int) Math.min((long) metaData.getTileWidth() * tileGrid.getWidth() * metaData.getTileHeight() * tileGrid.getHeight(),
                Integer.MAX_VALUE);
    }

    /**
     * With levels 3 to 10, a request for 1 gives 3, 12 gives 10 and 6 stays 6.
     */
    public static int clampLevelOfDetail(int levelOfDetail, ProductInfo productInfo) {
        ProductMetaData metaData = productInfo.getMetaData();
        return Math.min(Math.max(levelOfDetail, metaData.getMinimumLevelOfDetail()), metaData.getMaximumLevelOfDetail());
    }

}
