package com.weather.pangea.mapbox.renderer.vector;

import android.graphics.RectF;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.commons.geojson.Geometry;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.geojson.Polygon;
import com.mapbox.services.commons.models.Position;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.Polyline;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeatureBuilder;
import com.weather.pangea.model.feature.PolygonFeatureBuilder;
import com.weather.pangea.model.feature.PolylineFeatureBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * Finds the vector features that Mapbox draws in an area of the screen and makes Pangea features of them: points,
 * lines and polygons with their id and their properties as strings, numbers and booleans.
 */
@Immutable
class VectorLayerSearcher {
    private static final String[] NO_IDS = new String[0];

    List<Feature> findVectors(MapboxMap map, RectF area, List<String> layerIds) {
        List<Feature> features = new ArrayList<>();
        for (com.mapbox.services.commons.geojson.Feature found
                : map.queryRenderedFeatures(area, layerIds.toArray(NO_IDS))) {
            Feature feature = convert(found);
            if (feature != null) {
                features.add(feature);
            }
        }
        return features;
    }

    @CheckForNull
    private static Feature convert(com.mapbox.services.commons.geojson.Feature found) {
        Map<String, Object> properties = new HashMap<>();
        if (found.getProperties() != null) {
            for (Map.Entry<String, JsonElement> entry : found.getProperties().entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
                    properties.put(entry.getKey(), value.isNumber() ? value.getAsNumber()
                            : value.isBoolean() ? (Object) value.getAsBoolean() : value.getAsString());
                }
            }
        }
        Geometry<?> geometry = found.getGeometry();
        if (geometry instanceof Point) {
            return new PointFeatureBuilder().setGeoPoint(toLatLng(((Point) geometry).getCoordinates()))
                    .setProperties(properties).setId(found.getId()).build();
        } else if (geometry instanceof LineString) {
            return new PolylineFeatureBuilder().setPolyline(toPolyline(((LineString) geometry).getCoordinates()))
                    .setProperties(properties).setId(found.getId()).build();
        } else if (geometry instanceof Polygon) {
            List<Polyline> rings = new ArrayList<>();
            for (List<Position> ring : ((Polygon) geometry).getCoordinates()) {
                rings.add(toPolyline(ring));
            }
            return new PolygonFeatureBuilder().setPolygon(new com.weather.pangea.geom.Polygon(rings))
                    .setProperties(properties).setId(found.getId()).build();
        }
        return null;
    }

    private static Polyline toPolyline(List<Position> positions) {
        List<LatLng> points = new ArrayList<>(positions.size());
        for (Position position : positions) {
            points.add(toLatLng(position));
        }
        return new Polyline(points);
    }

    private static LatLng toLatLng(Position position) {
        return new LatLng(position.getLatitude(), position.getLongitude());
    }
}
