package com.weather.pangea.mapbox.internal;

import android.support.annotation.RestrictTo;

import com.mapbox.mapboxsdk.style.sources.TileSet;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.weather.pangea.geom.LatLngBounds;

import javax.annotation.concurrent.Immutable;

/**
 * Makes Mapbox sources.
 */
@Immutable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SourceFactory {
    private static final String TILE_JSON_VERSION = "2.1.0";

    /**
     * @return a vector source of the tile URL templates for the zoom levels, limited to the bounds (west, south,
     * east, north)
     */
    public VectorSource createVectorSource(String id, int minimumZoom, int maximumZoom, LatLngBounds bounds,
                                           String[] urlTemplates) {
        TileSet tileSet = new TileSet(TILE_JSON_VERSION, urlTemplates);
        tileSet.setMinZoom(minimumZoom);
        tileSet.setMaxZoom(maximumZoom);
        tileSet.setBounds((float) bounds.getSouthWest().getLongitude(), (float) bounds.getSouthWest().getLatitude(),
                (float) bounds.getNorthEast().getLongitude(), (float) bounds.getNorthEast().getLatitude());
        return new VectorSource(id, tileSet);
    }
}
