package com.weather.pangea.example;

import android.content.Context;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.CurrentZoomTileDownloadCalculator;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestBuilder;
import com.weather.pangea.dal.tessera.TesseraRasterDataProviderBuilder;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Stands in for an app that uses the Pangea SDK, which nothing in the tree calls: it does a caller's part with the
 * SDK's data access. It builds a Tessera raster data provider pointed at a Tessera server by its root URL, gets
 * the info of products and downloads the tiles that a {@link TileDownloadCalculator} picks for what a map shows.
 */
public final class PangeaExample {
    public static final String MEMBER_KEY = "example-member";
    public static final String MAP_KEY = "example-map";
    private static final String LAYER_ID = "example";

    private final DataProvider<NativeBuffer> dataProvider;
    private final TileDownloadCalculator calculator = new CurrentZoomTileDownloadCalculator(0, 0);

    public PangeaExample(Context context, String tesseraRootUrl) {
        PangeaConfig config = new PangeaConfig(context, new EventBus());
        dataProvider = new TesseraRasterDataProviderBuilder(config, MEMBER_KEY, MAP_KEY)
                .setRootUrl(tesseraRootUrl)
                .build();
    }

    /**
     * Gets the info of the products (their valid times and levels of detail), or the error if it cannot be had.
     */
    public void getProductInfo(Collection<ProductIdentifier> products,
                               FetchCallback<Map<ProductIdentifier, ProductInfo>, String> callback) {
        dataProvider.refreshProductInfo(products, callback, "");
    }

    /**
     * Downloads the tiles of the product, at one of its valid times, for a map showing the bounds at the zoom.
     *
     * @return the request made
     */
    public TileRequest downloadTiles(ProductIdentifier product, ProductInfo info, LatLngBounds bounds, int zoom,
                                     long time, TileReceiver<NativeBuffer, String> receiver) {
        ScreenBounds screen = new ScreenBounds(bounds, zoom);
        RequestTime requestTime = new RequestTime(time, info.getLatestRunTime(product.getExtraDimensions()));
        TileRequest request = new TileRequestBuilder(LAYER_ID, screen)
                .addTileToDownload(new TileDownloadUnit(requestTime,
                        Collections.singletonList(new ProductDownloadUnit(product, requestTime)), 0))
                .setTargetLevelOfDetail(calculator.getTargetLevelOfDetail(info, screen))
                .build();
        dataProvider.downloadTiles(request, receiver, (parameters, userData) -> true, calculator, "");
        return request;
    }
}
