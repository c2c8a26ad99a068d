/*
 * Static factories that return layer builders already wired to render on a given Mapbox MapView,
 * ready for the caller to configure further and build. The four feature builders also get a map
 * tile size in pixels derived from a fixed dp size. The tiled and animating builders also get a
 * pyramid tile download calculator. The overlay, vector tile and geo image builders get no tile
 * size.
 */
package com.weather.pangea.mapbox;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapView;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.PyramidTileDownloadCalculator;
import com.weather.pangea.layer.image.DataGeoImageLayerBuilder;
import com.weather.pangea.layer.image.GeoImageLayerBuilder;
import com.weather.pangea.layer.overlay.AnimatingFeatureLayerBuilder;
import com.weather.pangea.layer.overlay.DataFeatureLayerBuilder;
import com.weather.pangea.layer.overlay.FeatureLayerBuilder;
import com.weather.pangea.layer.overlay.OverlayLayerBuilder;
import com.weather.pangea.layer.overlay.TiledFeatureLayerBuilder;
import com.weather.pangea.mapbox.layer.vector.DataVectorTileLayerBuilder;
import com.weather.pangea.mapbox.layer.vector.VectorTileLayerBuilder;
import com.weather.pangea.mapbox.renderer.image.MapboxGeoImageRenderer;
import com.weather.pangea.mapbox.renderer.overlay.MapboxRuntimeStyleOverlayRenderer;
import com.weather.pangea.util.measurements.Dp;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A utility class that provides helpful builders to build layer instances that render on a Mapbox {@link MapView}.
 */
@NotThreadSafe
public final class AdditionalPangeaLayers {
    /**
     * A size in dp; getTileSizePixels turns it into pixels for the device.
     */
    private static final int MAPBOX_TILE_SIZE = 512;

    /**
     * Private so the class is used only through its static methods.
     */
    private AdditionalPangeaLayers() {}

    /**
     * Each call builds a fresh builder and asks createDataDriven for a renderer bound to the given
     * MapView.
     */
    public static FeatureLayerBuilder featureLayer(PangeaConfig config, MapView mapView) {
        return new FeatureLayerBuilder(config)
                .setRenderer(MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView))
                .setMapTileSize(getTileSizePixels(config.getApplicationContext()));
    }

    public static DataFeatureLayerBuilder dataFeatureLayer(PangeaConfig config, MapView mapView) {
        return new DataFeatureLayerBuilder(config)
                .setRenderer(MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView))
                .setMapTileSize(getTileSizePixels(config.getApplicationContext()));
    }

    /**
     * Unlike the plain feature builder, the tiled variant needs a download calculator to decide
     * which tiles to fetch.
     */
    public static TiledFeatureLayerBuilder tiledFeatureLayer(PangeaConfig config, MapView mapView) {
        return new TiledFeatureLayerBuilder(config)
                .setTileDownloadCalculator(new PyramidTileDownloadCalculator())
                .setRenderer(MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView))
                .setMapTileSize(getTileSizePixels(config.getApplicationContext()));
    }

    /**
     * Configured the same way as the tiled builder: same calculator type, renderer and tile size.
     */
    public static AnimatingFeatureLayerBuilder animatingFeatureLayer(PangeaConfig config, MapView mapView) {
        return new AnimatingFeatureLayerBuilder(config)
                .setTileDownloadCalculator(new PyramidTileDownloadCalculator())
                .setRenderer(MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView))
                .setMapTileSize(getTileSizePixels(config.getApplicationContext()));
    }

    /**
     * Provides a builder for an overlay layer that uses the {@link MapboxRuntimeStyleOverlayRenderer}.
     */
    public static OverlayLayerBuilder overlayLayer(PangeaConfig config, MapView mapView) {
        // Only the renderer is set here; no map tile size is applied.
        return new OverlayLayerBuilder(config)
                .setRenderer(MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView));
    }

    public static VectorTileLayerBuilder vectorTileLayer(PangeaConfig config, MapView mapView) {
        // Vector tile builders take the MapView directly instead of a renderer set here.
        return new VectorTileLayerBuilder(config, mapView);
    }

    public static DataVectorTileLayerBuilder dataVectorTileLayer(PangeaConfig config, MapView mapView) {
        return new DataVectorTileLayerBuilder(config, mapView);
    }

    public static GeoImageLayerBuilder geoImageLayer(PangeaConfig config, MapView mapView) {
        // A new MapboxGeoImageRenderer is made on every call, so builders never share one.
        return new GeoImageLayerBuilder(config)
                .setRenderer(new MapboxGeoImageRenderer(mapView));
    }

    public static DataGeoImageLayerBuilder dataGeoImageLayer(PangeaConfig config, MapView mapView) {
        return new DataGeoImageLayerBuilder(config)
                .setRenderer(new MapboxGeoImageRenderer(mapView));
    }

    /**
     * Uses the application context from the config. The int cast drops any fractional part, so for
     * example 1343.9 pixels becomes 1343.
     */
    private static int getTileSizePixels(Context context) {
        return (int) Dp.toPixel(MAPBOX_TILE_SIZE, context);
    }
}
