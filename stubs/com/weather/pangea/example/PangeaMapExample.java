package com.weather.pangea.example;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.DataProviderBuilder;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileParser;
import com.weather.pangea.dal.ValidationException;
import com.weather.pangea.dal.tessera.TesseraFeatureDataProviderBuilder;
import com.weather.pangea.dal.tessera.TesseraProductInfoParser;
import com.weather.pangea.dal.tessera.TesseraUrlBuilder;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.MapTouchEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.layer.image.DataGeoImageLayer;
import com.weather.pangea.layer.overlay.DataFeatureLayer;
import com.weather.pangea.layer.overlay.FeatureFilterer;
import com.weather.pangea.map.LayersManager;
import com.weather.pangea.mapbox.AdditionalPangeaLayers;
import com.weather.pangea.mapbox.LayerGroupHolder;
import com.weather.pangea.mapbox.layer.vector.DataVectorTileLayer;
import com.weather.pangea.model.image.GeoImage;
import com.weather.pangea.model.tile.ProductIdentifier;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for an app that shows Pangea layers on a Mapbox map, which nothing in the tree does: it plays the map
 * host's part (the layers manager, attaching the layers' Mapbox style layers, camera, time and touch events) and
 * adds the layers of the Mapbox bridge over the data of a Tessera server: storm features, their vector tiles and
 * temperature images.
 */
public final class PangeaMapExample {
    public static final ProductIdentifier STORMS = new ProductIdentifier("storms");
    public static final ProductIdentifier TEMPERATURE = new ProductIdentifier("temperature");
    /** The clustering distance of the storm layer, in pixels. */
    public static final int CLUSTERING_DISTANCE = 40;

    private final String tesseraRootUrl;
    private final EventBus eventBus = new EventBus();
    private final PangeaConfig config;
    private final MapView mapView;
    private final LayersManager layersManager;
    private final FeatureDataProvider featureDataProvider;
    private MapboxMap map;

    public PangeaMapExample(Context context, String tesseraRootUrl) {
        this.tesseraRootUrl = tesseraRootUrl;
        config = new PangeaConfig(context, eventBus);
        mapView = new MapView(context);
        mapView.getMapAsync(readyMap -> map = readyMap);
        layersManager = new LayersManager(config);
        featureDataProvider = new TesseraFeatureDataProviderBuilder(config, PangeaExample.MEMBER_KEY,
                PangeaExample.MAP_KEY).setRootUrl(tesseraRootUrl).build();
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public MapboxMap getMap() {
        return map;
    }

    /**
     * Adds the storms as features, clustered, without those that have dissipated.
     */
    public DataFeatureLayer addStormFeatures() {
        FeatureFilterer notDissipated = (feature, screenBounds) ->
                !"dissipated".equals(feature.getProperties().get("status"));
        DataFeatureLayer layer = AdditionalPangeaLayers.dataFeatureLayer(config, mapView)
                .setDataProvider(featureDataProvider)
                .setProductIdentifier(STORMS)
                .setFeatureFilterer(notDissipated)
                .setClusteringDistance(CLUSTERING_DISTANCE)
                .build();
        addLayer(layer);
        return layer;
    }

    /**
     * Adds the storms' vector tiles, drawn with a line layer.
     */
    public DataVectorTileLayer addStormVectorTiles() {
        DataVectorTileLayer layer = AdditionalPangeaLayers.dataVectorTileLayer(config, mapView)
                .setDataProvider(featureDataProvider)
                .setProductIdentifier(STORMS)
                .setTileUrlTemplateCreator((productInfo, requestTimes) -> {
                    List<List<String>> templates = new ArrayList<>();
                    for (RequestTime requestTime : requestTimes) {
                        templates.add(Collections.singletonList(tesseraRootUrl + "/vector/storms/"
                                + requestTime.getTime() + "/{z}/{x}/{y}.pbf"));
                    }
                    return templates;
                })
                .setLayerGroupFiller((sourceId, minimumZoom, maximumZoom) -> {
                    LineLayer line = new LineLayer(sourceId + "-line", sourceId);
                    line.setSourceLayer("storms");
                    line.setMinZoom(minimumZoom);
                    line.setMaxZoom(maximumZoom);
                    return Collections.<Layer>singletonList(line);
                })
                .build();
        addLayer(layer);
        return layer;
    }

    /**
     * Adds the temperature as images, one over the world.
     */
    public DataGeoImageLayer addTemperatureImages() {
        DataProvider<Collection<GeoImage>> imageProvider = new DataProviderBuilder<Collection<GeoImage>>(config)
                .setUrlBuilder(new TesseraUrlBuilder(tesseraRootUrl, PangeaExample.MEMBER_KEY, PangeaExample.MAP_KEY))
                .setProductInfoParser(new TesseraProductInfoParser())
                .setTileParser(new GeoImageParser())
                .build();
        DataGeoImageLayer layer = AdditionalPangeaLayers.dataGeoImageLayer(config, mapView)
                .setDataProvider(imageProvider)
                .setProductIdentifier(TEMPERATURE)
                .build();
        addLayer(layer);
        return layer;
    }

    private void addLayer(com.weather.pangea.layer.Layer layer) {
        layersManager.addLayer(layer);
        if (layer.getRenderer() instanceof LayerGroupHolder) {
            ((LayerGroupHolder) layer.getRenderer()).getLayerGroup().addToMap(map);
        }
    }

    /**
     * Moves the map and tells the layers what it shows.
     */
    public void showBounds(LatLngBounds bounds, int zoom) {
        eventBus.postSticky(new CameraChangedEvent(new ScreenBounds(bounds, zoom)));
    }

    public void showTime(long time) {
        eventBus.postSticky(new TimeChangedEvent(time, false));
    }

    public void touch(LatLng position) {
        eventBus.post(new MapTouchEvent(position));
    }

    /**
     * Has the layers draw their changes, as the map does each frame.
     */
    public void drawFrame() {
        layersManager.update();
    }

    /**
     * Reads a PNG tile as an image over the tile's bounds.
     */
    private static final class GeoImageParser implements TileParser<Collection<GeoImage>> {
        @Override
        public List<Collection<GeoImage>> parse(byte[] data, List<TileDownloadParameters> downloads)
                throws ValidationException {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                throw new ValidationException("Not an image");
            }
            List<Collection<GeoImage>> images = new ArrayList<>(downloads.size());
            for (TileDownloadParameters download : downloads) {
                images.add(Collections.singletonList(new GeoImage(bitmap, download.getTile().getBounds())));
            }
            return images;
        }
    }
}
