package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.commons.geojson.Feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the Mapbox Android SDK, a map-rendering service: a plain stand-in that keeps camera, sources, layers and images so that the project's code runs; it draws nothing.
 */
public class MapboxMap {
    private final MapView mapView;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new LinkedHashMap<>();
    private final Projection projection = new Projection(this);
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    int getWidth() {
        return mapView.getWidth();
    }

    int getHeight() {
        return mapView.getHeight();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(cameraPosition);
    }

    /**
     * The stand-in takes no gestures, so the camera moves only through {@link #moveCamera}: the listener is not called.
     */
    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
    }

    public Projection getProjection() {
        return projection;
    }

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public List<Source> getSources() {
        return new ArrayList<>(sources.values());
    }

    public Source removeSource(String id) {
        return sources.remove(id);
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public Layer removeLayer(String id) {
        Layer layer = getLayer(id);
        layers.remove(layer);
        return layer;
    }

    /**
     * The stand-in draws nothing, so no feature is rendered anywhere.
     */
    public List<Feature> queryRenderedFeatures(RectF coordinates, String... layerIds) {
        return Collections.emptyList();
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }

    public void removeImage(String name) {
        images.remove(name);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
