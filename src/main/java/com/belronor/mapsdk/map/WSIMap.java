package com.belronor.mapsdk.map;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;

/**
 * The map of a {@link WSIMapView}, on a Mapbox map: its camera, its base map type and its weather layers (raster
 * layers such as the radar, and overlay layers of features). The camera idle listener hears each move of the camera.
 */
public class WSIMap {

    private final MapboxMap mMapboxMap;
    private WSIMapType mMapType;
    private OnWSIMapCameraIdleListener mOnCameraIdleListener;

    WSIMap(MapboxMap mapboxMap) {
        mMapboxMap = mapboxMap;
    }

    public CameraPosition getCameraPosition() {
        return mMapboxMap.getCameraPosition();
    }

    /**
     * Moves the camera at once; the camera idle listener hears it when it is at rest.
     */
    public void moveCamera(CameraUpdate update) {
        mMapboxMap.moveCamera(update);
        if (mOnCameraIdleListener != null) {
            mOnCameraIdleListener.onCameraIdle();
        }
    }

    public void setOnCameraIdleListener(OnWSIMapCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
        mMapboxMap.setOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (mOnCameraIdleListener != null) {
                    mOnCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    public void setMapType(WSIMapType mapType) {
        mMapType = mapType;
    }

    /**
     * Removes the raster layers (radar and other weather images).
     */
    public void clearRasterLayers() {
        for (Layer layer : mMapboxMap.getLayers()) {
            if (layer instanceof RasterLayer) {
                mMapboxMap.removeLayer(layer.getId());
            }
        }
    }

    /**
     * Removes the overlay layers (the features drawn over the map).
     */
    public void clearOverlayLayers() {
        for (Layer layer : mMapboxMap.getLayers()) {
            if (!(layer instanceof RasterLayer)) {
                mMapboxMap.removeLayer(layer.getId());
            }
        }
    }
}
