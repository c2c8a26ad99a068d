package com.weather.pangea.mapbox.layer.vector;

import com.mapbox.mapboxsdk.maps.MapView;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.mapbox.LayerGroupFiller;
import com.weather.pangea.mapbox.MapboxResourceHandler;
import com.weather.pangea.mapbox.NoOpMapboxResourceHandler;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * Base class responsible for vector tiles layer common construction. Should not be used on its own.
 *
 * @param <BuilderT> The builder used to construct the Layer. This is to allow subclasses to have all the mutator methods
 *                   return a subclass of this type.
 * @param <LayerT>   The type of layer this builder constructs.
 */
public abstract class AbstractVectorTileLayerBuilder<BuilderT extends AbstractVectorTileLayerBuilder<BuilderT, LayerT>, LayerT extends AbstractVectorTileLayer> {
    /**
     * Only the config and the map view are required at construction. Everything else starts unset
     * or at a default, and the subclass build methods fill any values still unset.
     */
    private final PangeaConfig pangeaConfig;
    private final MapView mapView;
    private VectorTileRenderer renderer;
    private LayerGroupFiller layerGroupFiller;
    /**
     * Starts as a no-op handler and its setter rejects null, so getMapboxResourceHandler never
     * returns null.
     */
    private MapboxResourceHandler mapboxResourceHandler = new NoOpMapboxResourceHandler();
    private String layerId;
    /**
     * Defaults to the whole world, so a layer without explicit bounds is not clipped.
     */
    private LatLngBounds layerBounds = LatLngBounds.WORLD;
    /**
     * Layers respond to clicks unless this is turned off.
     */
    private boolean clickable = true;

    AbstractVectorTileLayerBuilder(final PangeaConfig pangeaConfig, final MapView mapView) {
        this.pangeaConfig = checkNotNull(pangeaConfig, "pangeaConfig cannot be null.");
        this.mapView = checkNotNull(mapView, "mapView cannot be null");
    }

    /**
     * Sets the layer's id, which must be unique amongst all layers.
     *
     * @param layerId the id for the layer.
     * @return this builder, for chaining
     */
    public BuilderT setLayerId(final @Nullable String layerId) {
        // Null is rejected even though the parameter is marked Nullable. An id that is never set
        // gets a random one at build time, and that id is stored back here, so later builds from
        // the same builder reuse it.
        this.layerId = checkNotNull(layerId, "layerId cannot be null");
        return getBuilder();
    }

    /**
     * Allows access to internal Mapbox entities when constructing Mapbox layers. This will allow you to prevent Mapbox
     * from rendering MapEntities (e.g., MarkerView).
     *
     * @param mapboxResourceHandler the Map Entity handler
     * @return this builder, for chaining
     */
    public BuilderT setMapboxResourceHandler(final MapboxResourceHandler mapboxResourceHandler) {
        this.mapboxResourceHandler = checkNotNull(mapboxResourceHandler, "mapboxResourceHandler cannot be null.");
        return getBuilder();
    }

    /**
     * Sets the coverage bounds of the layer. No tiles will be fetched for areas outside of this area.
     *
     * @param layerBounds the bounds for the layer
     * @return this builder, for chaining
     */
    public BuilderT setLayerBounds(final LatLngBounds layerBounds) {
        this.layerBounds = checkNotNull(layerBounds, "bounds cannot be null.");
        return getBuilder();
    }

    /**
     * Sets whether the layer should respond to a click.
     *
     * @param clickable set to true to enable a layer reacting to clicks.
     * @return this builder, for chaining
     */
    public BuilderT setClickable(final boolean clickable) {
        this.clickable = clickable;
        return getBuilder();
    }

    /**
     * Sets the layer group that this layer should be a part of.
     *
     * @param layerGroupFiller the layer group this layer should be a part of.
     * @return this builder, for chaining
     */
    public BuilderT setLayerGroupFiller(final LayerGroupFiller layerGroupFiller) {
        this.layerGroupFiller = checkNotNull(layerGroupFiller, "layerGroupFiller cannot be null.");
        return getBuilder();
    }

    /**
     * If a custom renderer is provided, then it will be used by the layer instead of building a new one.
     */
    BuilderT setRenderer(VectorTileRenderer renderer) {
        // Build also calls this to store the renderer it creates. After the first build, later
        // builds from this builder share the same renderer instance.
        this.renderer = checkNotNull(renderer, "renderer cannot be null");
        return getBuilder();
    }

    PangeaConfig getPangeaConfig() {
        return pangeaConfig;
    }

    /**
     * These CheckForNull getters return null until a value is set or a build fills in a default.
     */
    @CheckForNull
    String getLayerId() {
        return layerId;
    }

    @CheckForNull
    VectorTileRenderer getRenderer() {
        return this.renderer;
    }

    @CheckForNull
    LayerGroupFiller getLayerGroupFiller() {
        return this.layerGroupFiller;
    }

    boolean isClickable() {
        return clickable;
    }

    MapView getMapView() {
        return this.mapView;
    }

    MapboxResourceHandler getMapboxResourceHandler() {
        return this.mapboxResourceHandler;
    }

    LatLngBounds getLayerBounds() {
        return this.layerBounds;
    }

    /**
     * Creates the Layer based on builder's configuration. The builder can still be modified and re-used after
     * this method is called.
     *
     * @return A new instance of {@link LayerT}
     */
    abstract LayerT build();

    /**
     * Subclasses return this, so the shared setters keep the concrete builder type when chaining.
     */
    abstract BuilderT getBuilder();
}
