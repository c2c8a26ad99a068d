package com.weather.pangea.mapbox.renderer.vector;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.VisibleForTesting;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.mapbox.LatLngConverter;
import com.weather.pangea.mapbox.LayerGroup;
import com.weather.pangea.mapbox.LayerGroupFiller;
import com.weather.pangea.mapbox.LayerGroupHolder;
import com.weather.pangea.mapbox.LayerGroupItem;
import com.weather.pangea.mapbox.LayerGroupNode;
import com.weather.pangea.mapbox.MapboxResourceHandler;
import com.weather.pangea.mapbox.internal.SourceFactory;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.render.Renderer;
import com.weather.pangea.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkArgument;
import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * Renderer for vector tile products.
 */
@NotThreadSafe
public class VectorTileRenderer implements Renderer, LayerGroupHolder {
    /**
     * Upper cap for both levels of detail. For example, setMaxLevelOfDetail(25) stores 21.
     */
    private static final int MAXIMUM_ZOOM = 21;
    private static final String[] EMPTY_TEMPLATE_ARRAY = new String[0];
    private final MapView mapView;
    private final LayerGroupFiller layerGroupFiller;
    private final MapboxResourceHandler mapboxResourceHandler;
    private final SourceFactory sourceFactory;
    private final VectorLayerSearcher vectorLayerSearcher;
    /**
     * Template order decides the order of the per-source layer lists passed to interleave in
     * getAllLayers.
     */
    private final List<List<String>> sourceUrlTemplates = new ArrayList<>();

    /**
     * Keyed by the full URL list. Only the same URLs in the same order reuse an existing source
     * and its layers.
     */
    private final Map<List<String>, SourceData> sourceDataMap = new HashMap<>();
    private final LayerGroup layerGroup;

    // Mutable state
    private int minLevelOfDetail;
    private int maxLevelOfDetail = MAXIMUM_ZOOM;
    private LatLngBounds coverageBounds = LatLngBounds.WORLD;
    @Nullable
    private MapboxMap map;
    private int touchPadding;

    @VisibleForTesting
    VectorTileRenderer(MapView mapView, LayerGroupFiller layerGroupFiller, MapboxResourceHandler mapboxResourceHandler,
            SourceFactory sourceFactory, VectorLayerSearcher vectorLayerSearcher, LayerGroup layerGroup) {
        this.mapView = checkNotNull(mapView, "mapView cannot be null");
        this.layerGroupFiller = checkNotNull(layerGroupFiller, "layerGroupFiller cannot be null");
        this.mapboxResourceHandler = checkNotNull(mapboxResourceHandler, "mapboxResourceHandler cannot be null");
        this.sourceFactory = sourceFactory;
        this.vectorLayerSearcher = vectorLayerSearcher;
        this.layerGroup = layerGroup;
    }

    /**
     * Creates a new {@link VectorTileRenderer} which uses the {@link MapView} to retrieve the {@link MapboxMap}.
     * The {@link LayerGroupFiller} creates the {@link Layer}s which will be used to render the vectors of each source.
     *
     * @param mapView the {@code MapView}
     * @param layerGroupFiller the creator of the {@code Layer}s that will render the vector tiles
     * @param mapboxResourceHandler handler for creating the resources required for rendering these vector tiles
     */
    public VectorTileRenderer(MapView mapView, LayerGroupFiller layerGroupFiller,
            MapboxResourceHandler mapboxResourceHandler) {
        this(mapView, layerGroupFiller, mapboxResourceHandler, new SourceFactory(), new VectorLayerSearcher(),
                new LayerGroup());
    }

    /**
     * Sets the source URL templates that will be used to fetch the vector tiles.
     *
     * <p>Each source gets its own set of {@link Layer}s created by the {@link LayerGroupFiller}. If a source was
     * consumed before but isn't in the new collection then the source associated with it will be removed from the
     * map.</p>
     *
     * @param sourceUrlTemplates The set of different source URL templates to be used.
     */
    public void setSourceUrlTemplates(Collection<List<String>> sourceUrlTemplates) {
        // ArrayList.equals only matches another List. The same templates in the same order count
        // as unchanged, while a non-List collection always rebuilds.
        if (this.sourceUrlTemplates.equals(sourceUrlTemplates)) {
            // No need to redo everything because it hasn't really changed
            return;
        }
        // updateSources adds the layers of every source again, including kept ones, so the group
        // is emptied first to avoid duplicate entries.
        layerGroup.clearChildren();

        // This must run before the stored templates are replaced, because it diffs the old list
        // against the new one.
        removeOldSources(sourceUrlTemplates);

        for (List<String> sourceUrlTemplate : sourceUrlTemplates) {
            // Every source needs at least one URL.
            checkArgument(!sourceUrlTemplate.isEmpty(), "Cannot have a source with no URLs");
        }

        this.sourceUrlTemplates.clear();
        this.sourceUrlTemplates.addAll(sourceUrlTemplates);
        // Without a map, the templates are only stored. The initialize callback creates the
        // sources once the map arrives.
        if (map != null) {
            updateSources(map);
        }
    }

    private void removeOldSources(Collection<List<String>> sourceUrlTemplates) {
        if (map == null) {
            return;
        }

        Collection<List<String>> sourcesToRemove = new ArrayList<>(this.sourceUrlTemplates);
        sourcesToRemove.removeAll(sourceUrlTemplates);
        for (List<String> source : sourcesToRemove) {
            // This drops both the cached entry and the map source, so adding the template again
            // later creates a fresh source.
            sourceDataMap.remove(source).removeFromMap(map);
        }
    }

    /**
     * Sets the minimum level of detail available for this product, capped at the maximum zoom level. It is used for
     * sources and layers created afterwards.
     *
     * @param minLevelOfDetail the minimum level of detail available
     */
    public void setMinLevelOfDetail(int minLevelOfDetail) {
        checkArgument(minLevelOfDetail >= 0, "minLevelOfDetail cannot be negative");
        // Only sources created afterwards use this. Sources already in sourceDataMap keep their
        // levels until reset.
        this.minLevelOfDetail = Math.min(minLevelOfDetail, MAXIMUM_ZOOM);
    }

    /**
     * Sets the maximum level of detail available for this product, capped at the maximum zoom level. It is used for
     * sources and layers created afterwards.
     *
     * @param maxLevelOfDetail The maximum level of detail available
     */
    public void setMaxLevelOfDetail(int maxLevelOfDetail) {
        checkArgument(maxLevelOfDetail >= 0, "maxLevelOfDetail cannot be negative");
        this.maxLevelOfDetail = Math.min(maxLevelOfDetail, MAXIMUM_ZOOM);
    }

    /**
     * Sets the geographical bounds of this product, used when creating the vector sources.
     *
     * @param coverageBounds the geographical bounds of this product
     */
    public void setCoverageBounds(LatLngBounds coverageBounds) {
        this.coverageBounds = coverageBounds;
    }

    @Override
    public LayerGroup getLayerGroup() {
        return layerGroup;
    }

    @Override
    public void reset() {
        // Forgetting every SourceData makes updateSources build new sources and layers, so the
        // current levels and bounds take effect.
        layerGroup.clearChildren();
        sourceDataMap.clear();
        if (map != null) {
            mapboxResourceHandler.createResources(map);
            updateSources(map);
        }
    }

    @Override
    public void initialize(PangeaConfig config) {
        // Read before the map is requested, so the padding is in place when queries become
        // possible.
        touchPadding = config.getTouchPadding();
        // The map arrives asynchronously. Until then, queries return nothing, and template changes
        // are only stored.
        mapView.getMapAsync(map -> {
            this.map = map;
            mapboxResourceHandler.createResources(this.map);
            updateSources(this.map);
        });
    }

    @Override
    public void update(LatLngBounds visibleBounds, int currentZoomLevel) {
        // Vector tiles don't need any other action
    }

    @Override
    public void onZoomBegin() {
        // Vector tiles don't need any other action
    }

    @Override
    public void onZoomEnd() {
        // Vector tiles don't need any other action
    }

    @Override
    public void destroy() {
        // Nothing was added without a map. Clearing map afterwards makes later queries return
        // empty and a second destroy do nothing.
        if (map != null) {
            layerGroup.remove();
            mapboxResourceHandler.destroyResources(map);
            for (SourceData sourceData : sourceDataMap.values()) {
                sourceData.removeFromMap(map);
            }
            map = null;
        }
    }

    /**
     * Finds the one {@link Feature} at the given {@link LatLng}. The method checks right-to-left (i.e. front-to-back,
     * the opposite to the order they're rendered) for the features and returns the first one that's found. If no
     * {@code Feature} is found this method will return null. Touch padding is taken into account when searching a
     * vector feature that is touched.
     *
     * @param latLng the location at which to search.
     * @return the {@code Feature} if found.
     */
    @CheckForNull
    public Feature getVectorTouchedAt(LatLng latLng) {
        if (map == null) {
            return null;
        }
        RectF searchArea = getSearchArea(latLng, map);

        List<LayerGroupNode> orderedItems = layerGroup.getOrderedItems();

        // This starts past the last item and walks backwards, so the front-most rendered layer is
        // searched first.
        ListIterator<LayerGroupNode> layerGroupNodeListIterator = orderedItems.listIterator(orderedItems.size());
        while (layerGroupNodeListIterator.hasPrevious()) {
            // The cast relies on every ordered node being a LayerGroupItem; any other node type
            // would throw ClassCastException.
            LayerGroupItem groupItem = (LayerGroupItem) layerGroupNodeListIterator.previous();
            List<Feature> features = vectorLayerSearcher.findVectors(map, searchArea,
                    Collections.singletonList(groupItem.getLayer().getId()));
            if (!features.isEmpty()) {
                // The first feature of the front-most layer with any hit wins, and deeper layers
                // are not searched.
                return features.get(0);
            }
        }
        return null;
    }

    /**
     * Finds all the {@link Feature}s at the given {@link LatLng}. The method checks the layers in the order they're
     * rendered and returns all found features in that order. Touch padding is taken into account when searching
     * vector features that are touched.
     *
     * @param latLng the location at which to search.
     * @return the list of {@code Feature}s found.
     */
    public List<Feature> getVectorsAt(LatLng latLng) {
        if (map == null) {
            return Collections.emptyList();
        }
        List<Feature> foundVectors = new ArrayList<>();

        RectF searchArea = getSearchArea(latLng, map);
        for (LayerGroupNode layerGroupNode : layerGroup.getOrderedItems()) {
            LayerGroupItem groupItem = (LayerGroupItem) layerGroupNode;
            Layer layer = groupItem.getLayer();
            foundVectors.addAll(vectorLayerSearcher.findVectors(map, searchArea,
                    Collections.singletonList(layer.getId())));
        }
        return foundVectors;
    }

    private RectF getSearchArea(LatLng latLng, MapboxMap map) {
        // Square of side 2 * touchPadding around the tap point. For example, padding 10 at (100,
        // 50) gives (90, 40) to (110, 60), and padding 0 gives a zero-size area.
        PointF tapPointTL = map.getProjection().toScreenLocation(LatLngConverter.convertToMapbox(latLng));
        return new RectF(tapPointTL.x - touchPadding, tapPointTL.y - touchPadding,
                tapPointTL.x + touchPadding, tapPointTL.y + touchPadding);
    }

    /**
     * Finds all vector {@link Feature}s that are fully or partially within the given bounds.
     *
     * @param bounds the bounds to search within
     * @return the list of {@code Feature}s found. It may be empty.
     */
    public List<Feature> getVectorsAt(LatLngBounds bounds) {
        if (map == null) {
            return Collections.emptyList();
        }
        Projection projection = map.getProjection();

        PointF top = projection.toScreenLocation(LatLngConverter.convertToMapbox(bounds.getNorthEast()));
        PointF bottom = projection.toScreenLocation(LatLngConverter.convertToMapbox(bounds.getSouthWest()));

        // Screen y grows downwards, so north-east supplies the right x and top y, and south-west
        // supplies the left x and bottom y.
        RectF searchArea = new RectF(bottom.x, top.y, top.x, bottom.y);
        return vectorLayerSearcher.findVectors(map, searchArea, layerGroup.getIds());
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

    private void updateSources(MapboxMap map) {
        // One SourceData per template, in template order. Existing entries are reused, and missing
        // ones are created and added to the map.
        Collection<SourceData> sources = new ArrayList<>(sourceUrlTemplates.size());
        for (List<String> urlTemplates : sourceUrlTemplates) {
            SourceData sourceData = sourceDataMap.get(urlTemplates);
            if (sourceData == null) {
                // A random id so a new source never clashes with one already on the map.
                String vectorSourceId = UUID.randomUUID().toString();
                // The typed empty array makes toArray return a String[] sized to the list.
                String[] sourceUrls = urlTemplates.toArray(EMPTY_TEMPLATE_ARRAY);
                VectorSource source = sourceFactory.createVectorSource(vectorSourceId, minLevelOfDetail,
                        maxLevelOfDetail, coverageBounds, sourceUrls);
                map.addSource(source);
                // Layers use the id of the source just added and the same level-of-detail range as
                // that source.
                List<Layer> layers = layerGroupFiller.createLayers(source.getId(), minLevelOfDetail, maxLevelOfDetail);
                sourceData = new SourceData(layers, vectorSourceId);
                sourceDataMap.put(urlTemplates, sourceData);
            }
            sources.add(sourceData);
        }
        for (LayerGroupItem layerGroupItem : getAllLayers(sources)) {
            layerGroup.add(layerGroupItem);
        }
    }

    private List<LayerGroupItem> getAllLayers(Collection<SourceData> sources) {
        Collection<List<LayerGroupItem>> interleavable = new ArrayList<>(sources.size());
        for (SourceData source : sources) {
            interleavable.add(source.layers);
        }
        return CollectionUtils.interleave(interleavable);
    }

    private static class SourceData {
        final List<LayerGroupItem> layers;
        final String vectorSourceId;

        SourceData(Collection<Layer> layers, String vectorSourceId) {
            List<LayerGroupItem> layerGroupItems = new ArrayList<>(layers.size());
            for (Layer layer : layers) {
                layerGroupItems.add(new LayerGroupItem(layer));
            }
            // Read-only, so the cached layer items cannot change after the source is created.
            this.layers = Collections.unmodifiableList(layerGroupItems);
            this.vectorSourceId = vectorSourceId;
        }

        /**
         * This removes only the source. Its layers leave the map through the layer group.
         */
        void removeFromMap(MapboxMap map) {
            map.removeSource(vectorSourceId);
        }
    }
}
