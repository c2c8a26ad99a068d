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
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.layer.InitializationException;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.PangeaLayers;
import com.weather.pangea.layer.ParticleConfig;
import com.weather.pangea.layer.tile.ParticleLayer;
import com.weather.pangea.layer.tile.TileLayer;
import com.weather.pangea.layer.tile.radar.RadarAdvectionLayer;
import com.weather.pangea.map.LayersManager;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.ParticleSystemRenderer;
import com.weather.pangea.render.tile.RasterRenderer;
import com.weather.pangea.render.tile.radar.DefaultRadarAdvectionRenderer;
import com.weather.pangea.render.tile.radar.SimpleRadarRenderer;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Stands in for an app that uses the Pangea SDK, which nothing in the tree calls: it does a caller's part with the
 * SDK's data access. It builds a Tessera raster data provider pointed at a Tessera server by its root URL, gets
 * the info of products and downloads the tiles that a {@link TileDownloadCalculator} picks for what a map shows.
 * <p>
 * It also does a map host's part for the tile layers of {@link PangeaLayers} (radar, radar advection, raster and
 * windstream): it builds a layer on that data provider, adds it to its {@link LayersManager}, and posts on the
 * event bus what the map shows ({@link CameraChangedEvent}) and the time it shows ({@link TimeChangedEvent}).
 */
public final class PangeaExample {
    public static final String MEMBER_KEY = "example-member";
    public static final String MAP_KEY = "example-map";
    private static final String LAYER_ID = "example";

    private final Context context;
    private final PangeaConfig config;
    private final DataProvider<NativeBuffer> dataProvider;
    private final TileDownloadCalculator calculator = new CurrentZoomTileDownloadCalculator(0, 0);
    private final LayersManager layersManager;

    public PangeaExample(Context context, String tesseraRootUrl) {
        this.context = context;
        config = new PangeaConfig(context, new EventBus());
        dataProvider = new TesseraRasterDataProviderBuilder(config, MEMBER_KEY, MAP_KEY)
                .setRootUrl(tesseraRootUrl)
                .build();
        layersManager = new LayersManager(config);
    }

    /**
     * @return the bus the map, the animator and the layers talk over
     */
    public EventBus getEventBus() {
        return config.getEventBus();
    }

    /**
     * @param radar the radar product, of type 1
     * @param mask the product of the radar's coverage mask, of type 2
     */
    public TileLayer<SimpleRadarRenderer> buildRadarLayer(ProductIdentifier radar, ProductIdentifier mask)
            throws InitializationException {
        return PangeaLayers.radarLayer(context, config)
                .setObservedProducts(Arrays.asList(radar, mask))
                .setDataProvider(dataProvider)
                .build();
    }

    /**
     * @param motionU the product of the radar's eastward motion, of type 3
     * @param motionV the product of the radar's northward motion, of type 4
     */
    public RadarAdvectionLayer<DefaultRadarAdvectionRenderer> buildRadarAdvectionLayer(ProductIdentifier radar,
            ProductIdentifier mask, ProductIdentifier motionU, ProductIdentifier motionV)
            throws InitializationException {
        return PangeaLayers.radarAdvectionLayer(context, config)
                .setObservedProducts(Arrays.asList(radar, mask, motionU, motionV))
                .setDataProvider(dataProvider)
                .build();
    }

    /**
     * @param forecast a model's forecast of colour images, of type 1; its times are shown also when past, as the
     *                 forecasts of a server's data files may be
     */
    public TileLayer<RasterRenderer> buildRasterLayer(ProductIdentifier forecast) throws InitializationException {
        return PangeaLayers.rasterLayer(context, config)
                .setFutureProducts(Collections.singletonList(forecast))
                .setShowFutureTimesInThePast(true)
                .setDataProvider(dataProvider)
                .build();
    }

    /**
     * @param speed the product of the wind speed, of type 8
     * @param direction the product of the wind direction, of type 9
     */
    public ParticleLayer<ParticleSystemRenderer> buildWindstreamLayer(ProductIdentifier speed,
            ProductIdentifier direction) throws InitializationException {
        return PangeaLayers.windstreamLayer(context, config, ParticleConfig.LINES)
                .setObservedProducts(Arrays.asList(speed, direction))
                .setDataProvider(dataProvider)
                .build();
    }

    /**
     * Adds the layer to the map: its renderer is initialized and the layer registered and resumed, so that it
     * refreshes the info of its products.
     */
    public void addLayer(Layer layer) {
        layersManager.addLayer(layer);
    }

    public void removeLayer(Layer layer) {
        layersManager.removeLayer(layer);
    }

    /**
     * Tells the layers that the map shows the bounds at the zoom.
     */
    public void showBounds(LatLngBounds bounds, int zoom) {
        config.getEventBus().postSticky(new CameraChangedEvent(new ScreenBounds(bounds, zoom)));
    }

    /**
     * Tells the layers the time the map shows.
     */
    public void showTime(long time) {
        config.getEventBus().postSticky(new TimeChangedEvent(time, false));
    }

    /**
     * Lets the layers update before a frame is drawn.
     */
    public void drawFrame() {
        layersManager.update();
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
