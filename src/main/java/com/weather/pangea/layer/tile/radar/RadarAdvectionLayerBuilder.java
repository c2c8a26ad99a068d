package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.layer.tile.TileLayerBuilder;
import com.weather.pangea.layer.tile.TileManager;
import com.weather.pangea.layer.tile.TileRequester;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.render.tile.radar.RadarAdvectionRenderer;

import java.util.Collection;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Tile layer builder for RadarAdvectionLayer. Any LayerBuilder method that can be applied to a
 * TileLayer can also be applied to this one.
 *
 * @param <RendererT>
 *         renderer for the layer
 */
@NotThreadSafe
public class RadarAdvectionLayerBuilder<RendererT extends RadarAdvectionRenderer> extends TileLayerBuilder<RadarAdvectionRenderer, RendererT> {
    private static final String TAG = "RadarAdvectionLayerBuilder";
    /*
     * The # of tiles in the motion tile cache will be the regular cache size divided by this number
     */
    private static final int MOTION_TILE_CACHE_DIVIDER = 5;

    private TileDownloadCalculator radarDownloadCalculator;
    private TileDownloadCalculator motionDownloadCalculator;

    /**
     * Both download calculators start null and must be set before build(), or createDefaults()
     * fails its state checks.
     */
    public RadarAdvectionLayerBuilder(PangeaConfig config) {
        super(config);
    }

    /**
     * Sets the calculator that determines which radar tiles to download. This method is required.
     *
     * @param radarDownloadCalculator
     *         TileDownloadCalculator for the radar/satellite images
     * @return this builder
     */
    public RadarAdvectionLayerBuilder<RendererT> setRadarDownloadCalculator(TileDownloadCalculator radarDownloadCalculator) {
        this.radarDownloadCalculator = Preconditions.checkNotNull(radarDownloadCalculator, "radarDownloadCalculator cannot be null");
        return this;
    }

    /**
     * Sets the calculator that determines which motion tiles to download. This method is required.
     *
     * @param motionDownloadCalculator
     *         TileDownloadCalculator for the motion tiles paired with the radar tiles
     * @return this builder
     */
    public RadarAdvectionLayerBuilder<RendererT> setMotionDownloadCalculator(TileDownloadCalculator motionDownloadCalculator) {
        this.motionDownloadCalculator = Preconditions.checkNotNull(motionDownloadCalculator, "motionDownloadCalculator cannot be null");
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setObservedProducts(Collection<ProductIdentifier> observedProducts) {
        super.setObservedProducts(observedProducts);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setFutureProducts(Collection<ProductIdentifier> futureProducts) {
        super.setFutureProducts(futureProducts);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setDataProvider(DataProvider<NativeBuffer> dataProvider) {
        super.setDataProvider(dataProvider);
        return this;
    }

    /**
     * The TileDownloadCalculator is created from the radar and motion download calculators when a
     * layer is built, and this value will be overridden.
     *
     * {@inheritDoc}
     */
    @Override
    public RadarAdvectionLayerBuilder<RendererT> setTileDownloadCalculator(TileDownloadCalculator calculator) {
        // The calculator is still stored, but createDefaults() replaces it with a
        // RadarAdvectionTileDownloadCalculator when build() runs.
        LogUtil.i(TAG, "setTileDownloadCalculator value will be overridden when layer is built");
        super.setTileDownloadCalculator(calculator);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setPrimaryProductType(int primaryProductType) {
        super.setPrimaryProductType(primaryProductType);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setRefreshRate(@Nullable Long refreshRate) {
        super.setRefreshRate(refreshRate);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setTileRequester(TileRequester requester) {
        super.setTileRequester(requester);
        return this;
    }

    /**
     * Sets the filterer for the valid times of past tiles.
     * @param filterer filterer for past valid times
     * @return this builder
     */
    @Override
    public RadarAdvectionLayerBuilder<RendererT> setPastValidTimeFilterer(ValidTimesFilterer filterer) {
        super.setPastValidTimeFilterer(filterer);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setId(String id) {
        super.setId(id);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setObservedValidBackwards(@Nullable Long observedValidBackwards) {
        super.setObservedValidBackwards(observedValidBackwards);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setObservedValidForwards(@Nullable Long observedValidForwards) {
        super.setObservedValidForwards(observedValidForwards);
        return this;
    }

    /**
     * In this layer, only future tiles are filtered on valid time.
     * Observed tiles are instead filtered through the {@link #setObservedValidBackwards(Long)} value
     * that specifies a single max observation time.
     * @param futureValidTimeFilterer filterer for future valid times
     * @return this builder
     */
    @Override
    public RadarAdvectionLayerBuilder<RendererT> setFutureValidTimeFilterer(ValidTimesFilterer futureValidTimeFilterer) {
        super.setFutureValidTimeFilterer(futureValidTimeFilterer);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setFutureValidBackwards(@Nullable Long futureValidBackwards) {
        super.setFutureValidBackwards(futureValidBackwards);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setFutureValidForwards(@Nullable Long futureValidForwards) {
        super.setFutureValidForwards(futureValidForwards);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setDisplayPlaceholders(boolean displayPlaceholders) {
        super.setDisplayPlaceholders(displayPlaceholders);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setLoadedIncludesPlaceholders(boolean loadedIncludesPlaceholders) {
        super.setLoadedIncludesPlaceholders(loadedIncludesPlaceholders);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> addResultCombiner(TileResultCombiner combiner) {
        super.addResultCombiner(combiner);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> clearResultCombiners() {
        super.clearResultCombiners();
        return this;
    }

    @SuppressWarnings("unchecked") // guaranteed to work because RadarAdvectionLayer requires the
    // correct renderer sub-type
    @Override
    public <NewRendererT extends RadarAdvectionRenderer> RadarAdvectionLayerBuilder<NewRendererT> setRenderer(NewRendererT renderer) {
        Preconditions.checkNotNull(renderer, "renderer cannot be null");

        // A new builder is returned rather than this one, so callers must continue with the
        // returned builder.
        RadarAdvectionLayerBuilder<NewRendererT> newBuilder = new RadarAdvectionLayerBuilder<NewRendererT>(getPangeaConfig());
        copyToBuilderForNewRenderer(renderer, newBuilder);
        return newBuilder;
    }

    @Override
    protected <NewRendererT extends RadarAdvectionRenderer> void copyToBuilderForNewRenderer(NewRendererT renderer,
            TileLayerBuilder<RadarAdvectionRenderer, NewRendererT> newBuilder) {
        super.copyToBuilderForNewRenderer(renderer, newBuilder);
        // The cast holds for calls from setRenderer, which always passes a
        // RadarAdvectionLayerBuilder. Both calculators are shared by reference with the new
        // builder, not copied.
        RadarAdvectionLayerBuilder<NewRendererT> builder = (RadarAdvectionLayerBuilder<NewRendererT>) newBuilder;
        builder.radarDownloadCalculator = radarDownloadCalculator;
        builder.motionDownloadCalculator = motionDownloadCalculator;
    }

    @Override
    public RadarAdvectionLayer<RendererT> build() {
        // This must run before the layer is constructed. It checks both calculators and installs
        // the combined download calculator the layer will use.
        createDefaults();
        RadarAdvectionLayer<RendererT> layer = new RadarAdvectionLayer<RendererT>(this);
        updateWithLayer(layer);
        return layer;
    }

    @Override
    protected void createDefaults() {
        // Checked here rather than in the setters so the calculators can be set in any order
        // before build().
        Preconditions.checkState(radarDownloadCalculator != null, "radarDownloadCalculator must be set");
        Preconditions.checkState(motionDownloadCalculator != null, "motionDownloadCalculator must be set");
        // This calls super directly, which skips this class's override and its log message. It
        // runs before super.createDefaults(), and any calculator set earlier through
        // setTileDownloadCalculator is replaced.
        super.setTileDownloadCalculator(new RadarAdvectionTileDownloadCalculator(radarDownloadCalculator, motionDownloadCalculator));
        super.createDefaults();
    }

    @Override
    protected TileManager createTileManager() {
        final int cacheSize = getPangeaConfig().getTileCacheSize();
        // This uses integer division, so a cache size of 100 gives 20 motion tiles. Any cache size
        // below 5 gives 0.
        final int motionCacheSize = cacheSize / MOTION_TILE_CACHE_DIVIDER;
        return new RadarAdvectionTileManager((RadarAdvectionRenderer) getRenderer(), radarDownloadCalculator, motionDownloadCalculator,
                getPrimaryProductTypeGroup(), cacheSize, motionCacheSize, getDisplayPlaceholders(),
                getLoadedIncludesPlaceholders());
    }

    @Override
    protected TileRequester createTileRequester() {
        TileDownloadCalculator calculator = getTileDownloadCalculator();
        // The calculator is normally set by createDefaults(). This check catches a requester being
        // created before that has happened.
        Preconditions.checkState(calculator != null, "cannot create tile request if calculator is null");
        return new AdvectionTileRequester(getId(), getTileManager(), getDataProvider(), calculator, getPrimaryProductTypeGroup(),
                getSupportProductGroups(), getTileReceiver(), getEventBus(), getLayerBounds());
    }

    @Override
    protected void checkProductInRequiredSets(Integer productType) {
        // Types 3 and 4 are the motion types, the same ones RadarAdvectionTileDownloadCalculator
        // routes to its motion calculator. The Integer is unboxed here, so a null type throws
        // NullPointerException.
        switch (productType) {
            case 3: // motion product types, fall through
            case 4:
                checkMotionProduct(productType);
                break;
            default:
                super.checkProductInRequiredSets(productType);
        }
    }

    // If there are observed products, they must contain exactly one of the motion product and the
    // future products at most one. Without observed products, the future products must contain
    // exactly one.
    private void checkMotionProduct(Integer productType) {
        Collection<ProductIdentifier> observedProducts = getObservedProducts();
        // Duplicates count. Two observed entries of type 3 fail this check, as does one future
        // entry of type 3 alongside two observed ones.
        Preconditions.checkState(observedProducts.isEmpty() || getProductCount(observedProducts, productType) == 1,
                "Observed products must contain one and only one of %s", productType);
        int futureCount = getProductCount(getFutureProducts(), productType);
        if (observedProducts.isEmpty()) {
            // With no observed products, a motion type missing from the future products fails
            // here.
            Preconditions.checkState(futureCount == 1, "Future products must contain one and only one %s if there are no observed products", productType);
        } else {
            Preconditions.checkState(futureCount == 0 || futureCount == 1, "Future products must contain at most one %s if there are observed products",
                       productType);
        }
    }

    /**
     * Motion products found in the future products use the default product group. Otherwise the
     * motion product must be among the observed products, and its group is limited by the observed
     * valid backwards value.
     */
    @Override
    protected ProductTypeGroup createProductTypeGroup(int productType, RequestGenerator requestGenerator, ValidTimesFilterer filterer,
            ValidTimesFilterer otherFilterer) {

        // A motion product in the future products takes precedence. If it is also observed, the
        // observed entry is not used to build the group.
        if (productType == 3 || productType == 4) {
            ProductIdentifier futurePID = findIdentifier(getFutureProducts(), productType);
            if (futurePID != null) {
                return super.createProductTypeGroup(productType, requestGenerator, filterer, otherFilterer);
            }
            ProductIdentifier observedPID = findIdentifier(getObservedProducts(), productType);
            Preconditions.checkArgument((observedPID != null),
                    "Logic error, createProductTypeGroup called for product type that " + "is not in the future or observed products");
            // The observed group is bounded only by the observed valid backwards value.
            // otherFilterer is not used in this branch.
            ProductSettings settings = new ProductSettings(observedPID, filterer, getObservedValidBackwards(), -1L, false);
            return new ProductTypeGroup(settings, null, requestGenerator);

        } else {
            return super.createProductTypeGroup(productType, requestGenerator, filterer, otherFilterer);
        }

    }
}
