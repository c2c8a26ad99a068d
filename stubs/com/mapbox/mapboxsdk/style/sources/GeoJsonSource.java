package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.services.commons.geojson.FeatureCollection;

/*
 * Stand-in for the Mapbox Android SDK, a map-rendering service: a plain stand-in that keeps camera, sources, layers and images so that the project's code runs; it draws nothing.
 */
public class GeoJsonSource extends Source {
    private FeatureCollection features = FeatureCollection.fromFeatures(new java.util.ArrayList<>());

    public GeoJsonSource(String id) {
        super(id);
    }

    public void setGeoJson(FeatureCollection features) {
        this.features = features;
    }

    public FeatureCollection getFeatureCollection() {
        return features;
    }
}
