package com.weather.pangea.mapbox.renderer.overlay;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.geojson.Polygon;
import com.mapbox.services.commons.models.Position;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Polyline;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.mapbox.LatLngConverter;
import com.weather.pangea.mapbox.LayerGroup;
import com.weather.pangea.mapbox.LayerGroupHolder;
import com.weather.pangea.mapbox.LayerGroupItem;
import com.weather.pangea.model.overlay.MarkerOverlay;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.model.overlay.PolygonOverlay;
import com.weather.pangea.model.overlay.PolylineOverlay;
import com.weather.pangea.render.overlay.OverlayRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Draws overlays with Mapbox's runtime styling: the overlays become the features of one GeoJSON source, whose
 * properties (icon image, colours, width, opacity) drive a fill, a line and a symbol layer. Touches are found on the
 * screen, where a marker covers its icon and a line its width, each with the touch padding around.
 */
@NotThreadSafe
public class MapboxRuntimeStyleOverlayRenderer implements OverlayRenderer, LayerGroupHolder {
    private static final String ICON = "icon";
    private static final String COLOR = "color";
    private static final String FILL_COLOR = "fill-color";
    private static final String WIDTH = "width";
    private static final String OPACITY = "opacity";

    private final MapView mapView;
    private final String sourceId = "pangea-overlays-" + UUID.randomUUID();
    private final List<Overlay> overlays = new ArrayList<>();
    private final SymbolCache symbolCache = new SymbolCache();
    private final LayerGroup layerGroup = new LayerGroup();
    @Nullable
    private MapboxMap map;
    @Nullable
    private GeoJsonSource source;
    private boolean changed;
    private int touchPadding;

    MapboxRuntimeStyleOverlayRenderer(MapView mapView) {
        this.mapView = Preconditions.checkNotNull(mapView, "mapView cannot be null");
    }

    /**
     * @return a renderer whose layers take the look of each overlay from its data
     */
    public static MapboxRuntimeStyleOverlayRenderer createDataDriven(MapView mapView) {
        return new MapboxRuntimeStyleOverlayRenderer(mapView);
    }

    @Override
    public void initialize(PangeaConfig config) {
        touchPadding = config.getTouchPadding();
        mapView.getMapAsync(readyMap -> {
            map = readyMap;
            addToMap(readyMap);
        });
    }

    @Override
    public LayerGroup getLayerGroup() {
        return layerGroup;
    }

    @Override
    public void reset() {
        layerGroup.clearChildren();
        symbolCache.reset();
        if (map != null) {
            addToMap(map);
        }
    }

    private void addToMap(MapboxMap readyMap) {
        source = new GeoJsonSource(sourceId);
        readyMap.addSource(source);
        Layer fill = new FillLayer(sourceId + "-fill", sourceId);
        Layer line = new LineLayer(sourceId + "-line", sourceId);
        Layer symbol = new SymbolLayer(sourceId + "-symbol", sourceId);
        symbol.setProperties(PropertyFactory.iconImage("{" + ICON + "}"), PropertyFactory.iconAllowOverlap(true));
        layerGroup.add(new LayerGroupItem(fill));
        layerGroup.add(new LayerGroupItem(line));
        layerGroup.add(new LayerGroupItem(symbol));
        changed = true;
        processUpdates();
    }

    @Override
    public void setOverlays(List<? extends Overlay> newOverlays) {
        overlays.clear();
        overlays.addAll(newOverlays);
        changed = true;
    }

    @Override
    public void addOverlay(Overlay overlay) {
        overlays.add(overlay);
        changed = true;
    }

    @Override
    public void addAllOverlays(List<? extends Overlay> newOverlays) {
        overlays.addAll(newOverlays);
        changed = true;
    }

    @Override
    public void removeOverlay(Overlay overlay) {
        changed |= overlays.remove(overlay);
    }

    @Override
    public void removeAllOverlays(List<? extends Overlay> toRemove) {
        changed |= overlays.removeAll(toRemove);
    }

    @Override
    public void clearOverlays() {
        overlays.clear();
        changed = true;
    }

    @Override
    public void processUpdates() {
        if (!changed || map == null || source == null) {
            return;
        }
        changed = false;
        List<Feature> features = new ArrayList<>(overlays.size());
        for (Overlay overlay : overlays) {
            Feature feature = toFeature(overlay, map);
            if (feature != null) {
                feature.addNumberProperty(OPACITY, overlay.getOpacity());
                features.add(feature);
            }
        }
        source.setGeoJson(FeatureCollection.fromFeatures(features));
    }

    @CheckForNull
    private Feature toFeature(Overlay overlay, MapboxMap readyMap) {
        if (overlay instanceof MarkerOverlay) {
            MarkerOverlay marker = (MarkerOverlay) overlay;
            Feature feature = Feature.fromGeometry(Point.fromCoordinates(toPosition(marker.getPosition())));
            feature.addStringProperty(ICON, symbolCache.getImage(marker.getIcon(), readyMap));
            return feature;
        } else if (overlay instanceof PolylineOverlay) {
            PolylineOverlay line = (PolylineOverlay) overlay;
            Feature feature = Feature.fromGeometry(LineString.fromCoordinates(toPositions(line.getPolyline())));
            feature.addStringProperty(COLOR, toHex(line.getColor()));
            feature.addNumberProperty(WIDTH, line.getWidth());
            return feature;
        } else if (overlay instanceof PolygonOverlay) {
            PolygonOverlay polygon = (PolygonOverlay) overlay;
            List<List<Position>> rings = new ArrayList<>();
            for (Polyline ring : polygon.getPolygon().getRings()) {
                rings.add(toPositions(ring));
            }
            Feature feature = Feature.fromGeometry(Polygon.fromCoordinates(rings));
            feature.addStringProperty(FILL_COLOR, toHex(polygon.getFillColor()));
            feature.addStringProperty(COLOR, toHex(polygon.getStrokeColor()));
            return feature;
        }
        return null;
    }

    private static Position toPosition(LatLng latLng) {
        return Position.fromCoordinates(latLng.getLongitude(), latLng.getLatitude());
    }

    private static List<Position> toPositions(Polyline polyline) {
        List<Position> positions = new ArrayList<>();
        for (LatLng point : polyline.getPoints()) {
            positions.add(toPosition(point));
        }
        return positions;
    }

    private static String toHex(int color) {
        return String.format("#%08X", color);
    }

    @CheckForNull
    @Override
    public Overlay getOverlayTouchedAt(LatLng position, float opacityThreshold) {
        List<Overlay> touched = getOverlaysAt(position, opacityThreshold);
        return touched.isEmpty() ? null : touched.get(0);
    }

    @Override
    public List<Overlay> getOverlaysAt(LatLng position, float opacityThreshold) {
        if (map == null || !isVisible()) {
            return Collections.emptyList();
        }
        PointF touch = toScreen(position, map);
        List<Overlay> touched = new ArrayList<>();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay.getOpacity() >= opacityThreshold && isTouched(overlay, touch, map)) {
                touched.add(overlay);
            }
        }
        return touched;
    }

    private boolean isTouched(Overlay overlay, PointF touch, MapboxMap readyMap) {
        if (overlay instanceof MarkerOverlay) {
            MarkerOverlay marker = (MarkerOverlay) overlay;
            PointF center = toScreen(marker.getPosition(), readyMap);
            Bitmap icon = marker.getIcon().render();
            return Math.abs(touch.x - center.x) <= icon.getWidth() / 2f + touchPadding
                    && Math.abs(touch.y - center.y) <= icon.getHeight() / 2f + touchPadding;
        } else if (overlay instanceof PolylineOverlay) {
            PolylineOverlay line = (PolylineOverlay) overlay;
            return distanceToLine(touch, line.getPolyline(), readyMap) <= line.getWidth() / 2 + touchPadding;
        } else if (overlay instanceof PolygonOverlay) {
            Polyline outline = ((PolygonOverlay) overlay).getPolygon().getRings().get(0);
            return isInside(touch, outline, readyMap) || distanceToLine(touch, outline, readyMap) <= touchPadding;
        }
        return false;
    }

    private static double distanceToLine(PointF touch, Polyline line, MapboxMap readyMap) {
        double closest = Double.MAX_VALUE;
        List<LatLng> points = line.getPoints();
        for (int i = 1; i < points.size(); i++) {
            PointF start = toScreen(points.get(i - 1), readyMap);
            PointF end = toScreen(points.get(i), readyMap);
            double dx = end.x - start.x;
            double dy = end.y - start.y;
            double lengthSquared = dx * dx + dy * dy;
            double along = lengthSquared == 0 ? 0
                    : Math.max(0, Math.min(1, ((touch.x - start.x) * dx + (touch.y - start.y) * dy) / lengthSquared));
            closest = Math.min(closest, Math.hypot(touch.x - (start.x + along * dx), touch.y - (start.y + along * dy)));
        }
        return closest;
    }

    private static boolean isInside(PointF touch, Polyline ring, MapboxMap readyMap) {
        boolean inside = false;
        List<LatLng> points = ring.getPoints();
        PointF previous = toScreen(points.get(points.size() - 1), readyMap);
        for (LatLng point : points) {
            PointF current = toScreen(point, readyMap);
            if ((current.y > touch.y) != (previous.y > touch.y)
                    && touch.x < (previous.x - current.x) * (touch.y - current.y) / (previous.y - current.y) + current.x) {
                inside = !inside;
            }
            previous = current;
        }
        return inside;
    }

    private static PointF toScreen(LatLng latLng, MapboxMap readyMap) {
        return readyMap.getProjection().toScreenLocation(LatLngConverter.convertToMapbox(latLng));
    }

    @Override
    public void update(LatLngBounds bounds, int zoom) {
        // Mapbox draws the overlays at every camera position
    }

    @Override
    public void onZoomBegin() {
        // Mapbox draws the overlays while zooming
    }

    @Override
    public void onZoomEnd() {
        // Mapbox draws the overlays while zooming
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
            map.removeSource(sourceId);
            symbolCache.destroy();
            map = null;
            source = null;
        }
    }
}
