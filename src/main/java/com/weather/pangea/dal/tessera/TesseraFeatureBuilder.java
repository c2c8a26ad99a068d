/*
 * Gathers the parts of one GML feature while the parser walks its elements, then turns them into a
 * polygon, polyline or point Feature. The parser assigns the package-visible fields directly.
 * isFeatureSet tells it when to stop reading geometry, and build picks one shape by fixed
 * priority.
 */
package com.weather.pangea.dal.tessera;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.Polygon;
import com.weather.pangea.geom.Polyline;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeatureBuilder;
import com.weather.pangea.model.feature.PolygonFeatureBuilder;
import com.weather.pangea.model.feature.PolylineFeatureBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
class TesseraFeatureBuilder {
    /**
     * Key under which the id is also stored as an ordinary property, alongside being set as the
     * feature id.
     */
    private static final String ID_PROPERTY_KEY = "FeatureID";

    @Nullable
    String id;
    @Nullable
    LatLng point;
    @Nullable
    Polygon polygon;
    @Nullable
    Polyline polyline;
    /**
     * Non-geometry elements keyed by their name; a repeated name overwrites the earlier value.
     */
    final Map<String, Object> properties = new HashMap<>();

    boolean isFeatureSet() {
        return polygon != null || polyline != null || point != null;
    }

    @CheckForNull
    Feature build() {
        // Runs before the shape is chosen, so every built feature type carries the id property; a
        // null id leaves the properties untouched.
        if (id != null) {
            properties.put(ID_PROPERTY_KEY, id);
        }
        // Checked in the order polygon, polyline, point: when several are set, only the first one
        // found is used.
        if (polygon != null) {
            return new PolygonFeatureBuilder()
                    .setPolygon(polygon)
                    .setProperties(properties)
                    .setId(id)
                    .build();
        } else if (polyline != null) {
            return new PolylineFeatureBuilder()
                    .setPolyline(polyline)
                    .setProperties(properties)
                    .setId(id)
                    .build();
        } else if (point != null) {
            return new PointFeatureBuilder()
                    .setGeoPoint(point)
                    .setProperties(properties)
                    .setId(id)
                    .build();
        } else {
            // With no geometry there is no feature; the parser drops this null instead of adding
            // it.
            return null;
        }
    }
}
