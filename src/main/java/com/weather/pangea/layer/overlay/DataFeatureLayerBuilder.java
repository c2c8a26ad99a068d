package com.weather.pangea.layer.overlay;

import android.os.Handler;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.ZeroTileDownloadCalculator;
import com.weather.pangea.dal.ZoomCheckedTileDownloadCalculatorWrapper;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.SystemTimeOverrideRequestGenerator;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Builds {@link DataFeatureLayer} objects.
 */
@NotThreadSafe
public class DataFeatureLayerBuilder extends AbstractFeatureLayerBuilder<DataFeatureLayerBuilder> {
    /**
     * Null is passed unchanged to the ProductInfoRefresher that createDefaultValues builds.
     */
    @Nullable
    private Long refreshRate;
    private ProductIdentifier productIdentifier;
    private int minimumZoom;
    private int maximumZoom;
    private FeatureDataProvider dataProvider;
    @Nullable
    private Long validBackwards;
    @Nullable
    private Long validForwards;
    /**
     * No setter exists, so every layer from this builder uses the identity filterer.
     */
    private final ValidTimesFilterer validTimeFilterer;
    private LatLngBounds layerBounds;
    private Handler handler;
    private ProductInfoRefresher productInfoRefresher;
    @Nullable
    private FeatureLoadingBucket loadingBucket;
    private TileDownloadCalculator tileDownloadCalculator;
    private ProductTypeGroup primaryProductTypeGroup;


    /**
     * Constructs a new builder with the specified pangea configuration.
     * @param pangeaConfig the pangea configuration
     */
    public DataFeatureLayerBuilder(PangeaConfig pangeaConfig) {
        super(pangeaConfig);
        validTimeFilterer = IdentityValidTimeFilterer.getInstance();
        // Stays in effect unless a subclass calls setTileDownloadCalculator; build may wrap it
        // with a zoom check.
        tileDownloadCalculator = new ZeroTileDownloadCalculator();
        // Integer.MAX_VALUE together with a minimum of 0 means "no zoom limit", and build then
        // skips the zoom-checking wrapper.
        maximumZoom = Integer.MAX_VALUE;
        layerBounds = LatLngBounds.WORLD;
    }

    /**
     * Sets the data provider to gather feature tiles.
     *
     * @param dataProvider feature provider
     * @return this object
     * @throws NullPointerException if dataProvider is null
     */
    public DataFeatureLayerBuilder setDataProvider(FeatureDataProvider dataProvider) {
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null.");
        return this;
    }

    /**
     * Sets the refresh rate for updating the product times.
     *
     * @param refreshRate in milliseconds
     * @return this object
     */
    public DataFeatureLayerBuilder setRefreshRate(@Nullable Long refreshRate) {
        this.refreshRate = refreshRate;
        return this;
    }

    /**
     * Sets the Product ID. {@link ProductIdentifier}.
     *
     * @param id Product ID
     * @return this object
     */
    public DataFeatureLayerBuilder setProductIdentifier(ProductIdentifier id) {
        this.productIdentifier = Preconditions.checkNotNull(id, "productIdentifier cannot be null.");
        return this;
    }

    /**
     * Sets the valid backwards time.
     *
     * @param validBackwards in milliseconds
     * @return this object
     */
    public DataFeatureLayerBuilder setValidBackwards(@Nullable Long validBackwards) {
        this.validBackwards = validBackwards;
        return this;
    }

    /**
     * Sets the valid forwards time.
     *
     * @param validForwards in milliseconds
     * @return this object
     */
    public DataFeatureLayerBuilder setValidForwards(@Nullable Long validForwards) {
        this.validForwards = validForwards;
        return this;
    }

    /**
     * Sets the layer bounds.
     * <p/>
     * If not specified the default layer bounds is: {@link LatLngBounds#WORLD}
     *
     * @param bounds the layer bounds
     * @return this object
     */
    public DataFeatureLayerBuilder setLayerBounds(LatLngBounds bounds) {
        this.layerBounds = Preconditions.checkNotNull(bounds, "layerBounds cannot be null");
        return this;
    }

    /**
     * Overrides the default {@link TileDownloadCalculator} used by the Map Layer with a custom implementation.
     * <p/>
     * Used by the layer to determine which tiles to download.
     * If not set, a default no-op implementation is used by the Map Layer.
     *
     * @param tileDownloadCalculator tile download calculator.
     * @throws NullPointerException if tileDownloadCalculator is null
     * @return this object
     */
    protected DataFeatureLayerBuilder setTileDownloadCalculator(TileDownloadCalculator tileDownloadCalculator) {
        this.tileDownloadCalculator = Preconditions.checkNotNull(tileDownloadCalculator);
        return this;
    }

    /**
     * Overrides the default {@link ProductTypeGroup} used by the Feature Layer with a custom implementation.
     * <p/>
     * Used by the layer to create product group specific times
     * If not set, a default implementation is used which is created custom from Product ID or Valid times.
     *
     * @param productTypeGroup productTypeGroup
     * @return this object
     */
    protected DataFeatureLayerBuilder setPrimaryProductTypeGroup(ProductTypeGroup productTypeGroup) {
        this.primaryProductTypeGroup = productTypeGroup;
        return this;
    }

    /**
     * Package-private hooks; when left null, createDefaultValues creates a handler, refresher and
     * loading bucket.
     */
    DataFeatureLayerBuilder setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    DataFeatureLayerBuilder setProductInfoRefresher(ProductInfoRefresher productInfoRefresher) {
        this.productInfoRefresher = productInfoRefresher;
        return this;
    }

    DataFeatureLayerBuilder setLoadingBucket(FeatureLoadingBucket loadingBucket) {
        this.loadingBucket = loadingBucket;
        return this;
    }

    /**
     * Sets the minimum zoom level at which the layer is visible.
     * <p/>
     * Default is 0.
     *
     * @param minimumZoom the minimum zoom
     * @return this object
     */

    public DataFeatureLayerBuilder setMinimumZoom(int minimumZoom) {
        this.minimumZoom = minimumZoom;
        return this;
    }

    /**
     * Sets the maximum zoom level at which the layer is visible.
     * <p/>
     * Default is Integer.MAX_VALUE
     *
     * @param maximumZoom the maximum zoom
     * @return this object
     */

    public DataFeatureLayerBuilder setMaximumZoom(int maximumZoom) {
        this.maximumZoom = maximumZoom;
        return this;
    }

    @CheckForNull
    Long getValidBackwards() {
        return validBackwards;
    }

    @CheckForNull
    Long getValidForwards() {
        return validForwards;
    }

    ProductInfoRefresher getProductInfoRefresher() {
        return productInfoRefresher;
    }

    Handler getHandler() {
        return handler;
    }

    @CheckForNull
    public TileDownloadCalculator getTileDownloadCalculator() {
        return tileDownloadCalculator;
    }

    @CheckForNull
    FeatureLoadingBucket getLoadingBucket() {
        return loadingBucket;
    }

    @CheckForNull
    Long getRefreshRate() {
        return refreshRate;
    }

    protected ProductTypeGroup getPrimaryProductTypeGroup() {
        return primaryProductTypeGroup;
    }

    protected ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    protected FeatureDataProvider getDataProvider() {
        return dataProvider;
    }

    int getMinimumZoom() {
        return minimumZoom;
    }

    int getMaximumZoom() {
        return maximumZoom;
    }

    protected LatLngBounds getLayerBounds() {
        return layerBounds;
    }

    @Override
    protected void validateBuildState() {
        super.validateBuildState();
        Preconditions.checkState(dataProvider != null, "Cannot build a DataFeatureLayer without a data provider.");
        Preconditions.checkState(productIdentifier != null, "Cannot build a DataFeatureLayer without a product identifier.");
        // Equal minimum and maximum zoom are accepted; only an inverted range fails.
        Preconditions.checkState(minimumZoom <= maximumZoom, "Cannot build a DataFeatureLayer. Minimum zoom should not be greater than maximum zoom");
    }

    @Override
    protected void createDefaultValues() {
        super.createDefaultValues();
        // A random UUID keeps default IDs distinct across layers built from separate builders.
        if (getLayerId() == null) {
            setLayerId("DataFeature-" + UUID.randomUUID());
        }
        // The no-argument Handler binds to the Looper of the thread running build, so build must
        // run on a thread that has one.
        if (handler == null) {
            handler = new Handler();
        }
        // Must come after the handler default, because the refresher is constructed with it.
        if (productInfoRefresher == null) {
            productInfoRefresher = new ProductInfoRefresher(handler, refreshRate);
        }
        // productIdentifier is non-null here because validateBuildState runs first in build.
        if (primaryProductTypeGroup == null) {
            ProductSettings productSettings = new ProductSettings(productIdentifier, validTimeFilterer, validBackwards, validForwards, false);
            // createRequestGenerator is overridable, so subclasses can change requests without
            // replacing the whole group.
            primaryProductTypeGroup = new ProductTypeGroup(productSettings, null, createRequestGenerator());
        }
        if (loadingBucket == null) {
            // Uses the same backwards and forwards windows as the product settings above.
            loadingBucket = createLoadingBucket(new FeatureValidator(validBackwards, validForwards), new FeaturePool());
        }
    }

    protected RequestGenerator createRequestGenerator() {
        return new SystemTimeOverrideRequestGenerator(new FeatureRequestGenerator());
    }

    protected FeatureLoadingBucket createLoadingBucket(FeatureValidator validator, FeaturePool pool) {
        return new NonTiledFeatureLoadingBucket(validator, pool);
    }

    /**
     * Order matters: validation before defaults so defaults never use a missing product
     * identifier; zoom wrapping before the layer constructor reads the calculator.
     */
    public DataFeatureLayer build() {
        validateBuildState();
        createDefaultValues();
        reInitTileDownloadCalculator();
        DataFeatureLayer layer = new DataFeatureLayer(this);
        postBuildConfig(layer);
        return layer;
    }

    protected void reInitTileDownloadCalculator() {
        // Wraps only when the zoom range was narrowed from the defaults of 0 and
        // Integer.MAX_VALUE.
        if (minimumZoom > 0  || maximumZoom < Integer.MAX_VALUE) {
            tileDownloadCalculator = new ZoomCheckedTileDownloadCalculatorWrapper(tileDownloadCalculator, minimumZoom, maximumZoom);
        }
    }

    @Override
    protected DataFeatureLayerBuilder getThis() {
        return this;
    }

}
