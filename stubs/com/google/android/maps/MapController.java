// Stand-in for com.google.android.maps.MapController (Google Maps v1 add-on): moves and zooms its map view
// (at once; the stand-in does not animate).
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.moveTo(point);
    }

    public void animateTo(GeoPoint point) {
        mapView.moveTo(point);
    }

    public int setZoom(int zoomLevel) {
        return mapView.zoomTo(zoomLevel);
    }
}
