package com.weather.pangea.mapbox.renderer.image;

import com.mapbox.mapboxsdk.geometry.LatLngQuad;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.sources.ImageSource;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.mapbox.LatLngConverter;
import com.weather.pangea.mapbox.LayerGroup;
import com.weather.pangea.mapbox.LayerGroupHolder;
import com.weather.pangea.mapbox.LayerGroupItem;
import com.weather.pangea.model.image.GeoImage;
import com.weather.pangea.render.image.GeoImageRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Draws each image as a Mapbox image source with a raster layer, between the renderer's zoom levels.
 */
@NotThreadSafe
public class MapboxGeoImageRenderer implements GeoImageRenderer, LayerGroupHolder {
    private final MapView mapView;
    private final LayerGroup layerGroup = new LayerGroup();
    private final List<GeoImage> geoImages = new ArrayList<>();
    private final List<String> sourceIds = new ArrayList<>();
    @Nullable
    private MapboxMap map;
    private int minimumZoom;
    private int maximumZoom = Integer.MAX_VALUE;

    public MapboxGeoImageRenderer(MapView mapView) {
        this.mapView = Preconditions.checkNotNull(mapView, "mapView cannot be null");
    }

    @Override
    public void setMinimumZoom(int minimumZoom) {
        this.minimumZoom = minimumZoom;
    }

    @Override
    public void setMaximumZoom(int maximumZoom) {
        this.maximumZoom = maximumZoom;
    }

    @Override
    public void setGeoImages(Collection<GeoImage> images) {
        geoImages.clear();
        geoImages.addAll(images);
        if (map != null) {
            removeImages(map);
            addImages(map);
        }
    }

    @Override
    public void initialize(PangeaConfig config) {
        mapView.getMapAsync(readyMap -> {
            map = readyMap;
            addImages(readyMap);
        });
    }

    @Override
    public LayerGroup getLayerGroup() {
        return layerGroup;
    }

    @Override
    public void reset() {
        layerGroup.clearChildren();
        sourceIds.clear();
        if (map != null) {
            addImages(map);
        }
    }

    private void addImages(MapboxMap readyMap) {
        for (GeoImage image : geoImages) {
            String sourceId = "pangea-image-" + UUID.randomUUID();
            LatLngBounds bounds = image.getBounds();
            LatLng southWest = bounds.getSouthWest();
            LatLng northEast = bounds.getNorthEast();
            LatLngQuad quad = new LatLngQuad(
                    LatLngConverter.convertToMapbox(new LatLng(northEast.getLatitude(), southWest.getLongitude())),
                    LatLngConverter.convertToMapbox(northEast),
                    LatLngConverter.convertToMapbox(new LatLng(southWest.getLatitude(), northEast.getLongitude())),
                    LatLngConverter.convertToMapbox(southWest));
            readyMap.addSource(new ImageSource(sourceId, quad, image.getImage()));
            sourceIds.add(sourceId);
            RasterLayer layer = new RasterLayer(sourceId + "-layer", sourceId);
            layer.setMinZoom(minimumZoom);
            layer.setMaxZoom(maximumZoom);
            layerGroup.add(new LayerGroupItem(layer));
        }
    }

    private void removeImages(MapboxMap readyMap) {
        layerGroup.clearChildren();
        for (String sourceId : sourceIds) {
            readyMap.removeSource(sourceId);
        }
        sourceIds.clear();
    }

    @Override
    public void update(LatLngBounds bounds, int zoom) {
        // Mapbox draws the images at every camera position
    }

    @Override
    public void onZoomBegin() {
        // Mapbox draws the images while zooming
    }

    @Override
    public void onZoomEnd() {
        // Mapbox draws the images while zooming
    }

    @Override
    public void show() {
        layerGroup.show();
    }

    @Override
    public void hide() {
        layerGroup.hide();
    }

    @Override
    public boolean isVisible() {
        return layerGroup.isVisible();
    }

    @Override
    public void destroy() {
        if (map != null) {
            layerGroup.remove();
            removeImages(map);
            map = null;
        }
    }
}
