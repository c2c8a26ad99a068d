package com.weather.pangea.mapbox.layer.vector;

import android.os.Handler;

import com.mapbox.mapboxsdk.maps.MapView;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.overlay.FeatureRequestGenerator;
import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;
import com.weather.pangea.model.tile.ProductIdentifier;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.internal.Preconditions.checkState;

/**
 * Builds {@link DataVectorTileLayer}s.
 */
@NotThreadSafe
public class DataVectorTileLayerBuilder extends AbstractVectorTileLayerBuilder<DataVectorTileLayerBuilder, DataVectorTileLayer> {
    /**
     * Build requires dataProvider, productIdentifier, templateCreator and a layer group filler.
     * All other fields get defaults in createDefaultValues.
     */
    private ProductIdentifier productIdentifier;
    private ProductTypeGroup primaryProductTypeGroup;
    /**
     * refreshRate, validBackwards and validForwards are read only when build creates the default
     * refresher or type group. They have no effect if those are supplied.
     */
    @Nullable
    private Long refreshRate;
    @Nullable
    private Long validBackwards;
    @Nullable
    private Long validForwards;
    private TileUrlTemplateCreator templateCreator;
    private Handler handler;
    private ProductInfoRefresher productInfoRefresher;
    private FeatureDataProvider dataProvider;
    /**
     * The default type group is built with this identity filterer.
     */
    private final ValidTimesFilterer validTimeFilterer = IdentityValidTimeFilterer.getInstance();

    public DataVectorTileLayerBuilder(final PangeaConfig pangeaConfig, final MapView mapView) {
        super(pangeaConfig, mapView);
    }

    /**
     * Sets the data provider needed for downloading product information and feature details.
     *
     * @param dataProvider the data provider to use.
     * @return this builder, for chaining.
     */
    public DataVectorTileLayerBuilder setDataProvider(final FeatureDataProvider dataProvider) {
        this.dataProvider = checkNotNull(dataProvider, "dataProvider cannot be null.");
        return this;
    }

    /**
     * Sets the product description.
     *
     * @param productIdentifier the product description.
     * @return this builder, for chaining
     */
    public DataVectorTileLayerBuilder setProductIdentifier(final ProductIdentifier productIdentifier) {
        this.productIdentifier = checkNotNull(productIdentifier, "productIdentifier cannot be null.");
        return this;
    }

    /**
     * Sets the primary product type group.
     *
     * @param primaryProductTypeGroup the product type group of this layer.
     * @return this builder, for chaining
     */
    public DataVectorTileLayerBuilder setPrimaryProductTypeGroup(final ProductTypeGroup primaryProductTypeGroup) {
        // Not null-checked. Null leaves build to create a group from the product identifier and
        // the valid-time window.
        this.primaryProductTypeGroup = primaryProductTypeGroup;
        return this;
    }

    /**
     * Sets the rate (in milliseconds) at which the layer should refresh its art/data.
     *
     * @param refreshRate the rate at which the layer should refresh.
     * @return this builder, for chaining
     * @see DataVectorTileLayer#refresh()
     */
    public DataVectorTileLayerBuilder setRefreshRate(@Nullable final Long refreshRate) {
        this.refreshRate = refreshRate;
        return this;
    }

    /**
     * If a custom productInforefresher is provided, then that will be used by the layer instead of creating a new one.
     */
    DataVectorTileLayerBuilder setProductInfoRefresher(final ProductInfoRefresher productInfoRefresher) {
        // Null leaves build to create a refresher from the handler and refreshRate.
        this.productInfoRefresher = productInfoRefresher;
        return this;
    }

    /**
     * Sets the time range before the current animation time for which products should be requested. May be null for products
     * whose query time is the nominal initialization time.
     *
     * @param validBackwards the valid time range before the current animation time for which products should be requested
     * @return this builder
     */
    public DataVectorTileLayerBuilder setValidBackwards(@Nullable final Long validBackwards) {
        this.validBackwards = validBackwards;
        return this;
    }

    /**
     * Sets the time range after the current animation time for which products should be requested. May be null for products
     * whose query time is the nominal initialization time.
     *
     * @param validForwards the valid time range after the current animation time for which products should be requested
     * @return this builder
     */
    public DataVectorTileLayerBuilder setValidForwards(@Nullable final Long validForwards) {
        this.validForwards = validForwards;
        return this;
    }

    /**
     * Sets the handler used for callbacks.
     *
     * @param handler the handler for callbacks.
     */
    DataVectorTileLayerBuilder setHandler(final Handler handler) {
        // If unset, build creates a Handler with the no-argument constructor. That binds it to the
        // building thread's Looper, so build must then run on a thread that has one.
        this.handler = handler;
        return this;
    }

    /**
     * Sets the tile url template creator.
     *
     * @param templateCreator the tile url template creator to use.
     */
    public DataVectorTileLayerBuilder setTileUrlTemplateCreator(final TileUrlTemplateCreator templateCreator) {
        this.templateCreator = checkNotNull(templateCreator, "templateCreator cannot be  null.");
        return this;
    }

    @CheckForNull
    ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    ProductTypeGroup getPrimaryProductTypeGroup() {
        return primaryProductTypeGroup;
    }

    @CheckForNull
    FeatureDataProvider getDataProvider() {
        return dataProvider;
    }

    @CheckForNull
    Long getRefreshRate() {
        return refreshRate;
    }

    @CheckForNull
    ProductInfoRefresher getProductInfoRefresher() {
        return productInfoRefresher;
    }

    Handler getHandler() {
        return handler;
    }

    TileUrlTemplateCreator getTileUrlTemplateCreator() {
        return templateCreator;
    }

    /**
     * Runs before the defaults are created, so the defaults that use productIdentifier and the
     * layer group filler never see null.
     */
    private void validateBuildState() {
        checkState(dataProvider != null, "Cannot build a DataVectorTileLayer without a data provider.");
        checkState(productIdentifier != null, "Cannot build a DataVectorTileLayer without a product identifier.");
        checkState(templateCreator != null, "Cannot build a DataVectorTileLayer without a template url creator.");
        checkState(getLayerGroupFiller() != null, "Cannot build a DataVectorTileLayer without a layerGroupFiller.");
    }

    /**
     * Order matters: the handler must exist before the refresher that takes it, and the type group
     * relies on the already-validated productIdentifier.
     */
    private void createDefaultValues() {
        if (getLayerId() == null) {
            // The generated id is stored in the builder, so every later build reuses it.
            setLayerId("DataVectorTiles-" + UUID.randomUUID());
        }
        if (handler == null) {
            handler = new Handler();
        }
        if (primaryProductTypeGroup == null) {
            final ProductSettings settings = new ProductSettings(productIdentifier, validTimeFilterer, validBackwards, validForwards, false);
            primaryProductTypeGroup = new ProductTypeGroup(settings, null, new FeatureRequestGenerator());
        }
        if (productInfoRefresher == null) {
            productInfoRefresher = new ProductInfoRefresher(handler, refreshRate);
        }
        if (getRenderer() == null) {
            // The new renderer is stored, so later builds share it instead of creating another.
            setRenderer(new VectorTileRenderer(getMapView(), getLayerGroupFiller(), getMapboxResourceHandler()));
        }
    }

    /**
     * Creates the Layer based on builder's configuration. The builder can still be modified and re-used after
     * this method is called.
     *
     * @return A new instance of {@link DataVectorTileLayer}
     */
    @Override
    public DataVectorTileLayer build() {
        // Validate first, then fill defaults, then construct. The layer constructor reads
        // everything back through the builder's getters.
        validateBuildState();
        createDefaultValues();
        return new DataVectorTileLayer(this);
    }

    @Override
    DataVectorTileLayerBuilder getBuilder() {
        return this;
    }
}
