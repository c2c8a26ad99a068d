package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * Implemented by layers that can say what they would download for a screen and a time, so that the data can be
 * fetched ahead of time through their data provider.
 */
public interface RequestSupport {

    /**
     * @return what the layer would request for the screen at the time, null if it would request nothing
     */
    @CheckForNull
    RequestInfo createRequest(ScreenBounds screenBounds, long time);

    DataProvider<?> getDataProvider();

    /**
     * A tile request with the product info and the download calculator to carry it out.
     */
    @Immutable
    final class RequestInfo {
        private final TileRequest tileRequest;
        private final Map<ProductIdentifier, ProductInfo> productInfo;
        private final TileDownloadCalculator downloadCalculator;

        public RequestInfo(TileRequest tileRequest, Map<ProductIdentifier, ProductInfo> productInfo,
                           TileDownloadCalculator downloadCalculator) {
            this.tileRequest = Preconditions.checkNotNull(tileRequest, "tileRequest cannot be null");
            this.productInfo = Collections.unmodifiableMap(new HashMap<>(
                    Preconditions.checkNotNull(productInfo, "productInfo cannot be null")));
            this.downloadCalculator = Preconditions.checkNotNull(downloadCalculator, "downloadCalculator cannot be null");
        }

        public TileRequest getTileRequest() {
            return tileRequest;
        }

        public Map<ProductIdentifier, ProductInfo> getProductInfo() {
            return productInfo;
        }

        public TileDownloadCalculator getDownloadCalculator() {
            return downloadCalculator;
        }
    }
}
