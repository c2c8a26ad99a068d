package com.belronor.mapsdk.map;

import android.content.Context;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.maps.MapView;

/**
 * A view that shows a {@link WSIMap} on a Mapbox map view. The map is ready once the Mapbox map is; the ready
 * callback hears it then, or at once if it is ready already. A controller and a delegate may be set by the screen
 * that shows the view.
 */
public class WSIMapView extends FrameLayout {

    /**
     * Controls how the map view takes the user's gestures; the plain controller takes them all.
     */
    public static class WSIMapViewController {
    }

    /**
     * Is told of what happens on the map view by the screen that shows it.
     */
    public interface WSIMapViewDelegate {
    }

    private WSIMap mWSIMap;
    private OnWSIMapViewReadyCallback mOnMapReadyCallback;
    private WSIMapViewController mController;
    private WSIMapViewDelegate mDelegate;

    public WSIMapView(Context context) {
        super(context);
        MapView mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mapView.getMapAsync(mapboxMap -> {
            mWSIMap = new WSIMap(mapboxMap);
            if (mOnMapReadyCallback != null) {
                mOnMapReadyCallback.onMapReady(this);
            }
        });
    }

    /**
     * @return the map, null until it is ready
     */
    public WSIMap getWSIMap() {
        return mWSIMap;
    }

    public boolean isReady() {
        return mWSIMap != null;
    }

    public void setOnMapReadyCallback(OnWSIMapViewReadyCallback callback) {
        mOnMapReadyCallback = callback;
        if (callback != null && isReady()) {
            callback.onMapReady(this);
        }
    }

    public void setController(WSIMapViewController controller) {
        mController = controller;
    }

    public void setDelegate(WSIMapViewDelegate delegate) {
        mDelegate = delegate;
    }
}
