package com.weather.pangea.layer.tile;

import android.os.Handler;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.dal.ZoomCheckedTileDownloadCalculatorWrapper;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.EarlierTimeRequestGenerator;
import com.weather.pangea.layer.FallbackRequestGenerator;
import com.weather.pangea.layer.LaterTimeRequestGenerator;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.layer.internal.LayerLoadingStateHolder;
import com.weather.pangea.layer.internal.ProductInfoRefreshTask;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.AbstractRequestGenerator;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;

/**
 * Builder for creating {@link TileLayer} instances.
 * <p>
 * <b>Required Fields</b>
 * <p>
 * These must be set on the Builder in order to build a {@link TileLayer}
 * <ul>
 *     <li>observedProducts / futureProducts: {@link TileLayerBuilder#setObservedProducts(Collection)} and
 *     {@link TileLayerBuilder#setFutureProducts(Collection)}, at least one of them must not be empty</li>
 *     <li>DataProvider: {@link TileLayerBuilder#setDataProvider(DataProvider)}</li>
 *     <li>Renderer: use {@link TileLayerBuilder#setRenderer(TileRenderer)} to set
 *     the renderer and get a new typed builder</li>
 *     <li>TileDownloadCalculator: {@link TileLayerBuilder#setTileDownloadCalculator(TileDownloadCalculator)}</li>
 * </ul>
 * <p>
 * <b>Fields with defaults</b>
 * <ul>
 *     <li>ID: will be set (primary product name_UUID) if not set</li>
 *     <li>Layer Bounds: By default set to the world, use the setLayerBounds to set</li>
 *     <li>MaximumZoom: By default not limited, use the setMaximumZoom to set</li>
 *     <li>MinimumZoom: By default 0, use the setMinimumZoom to set</li>
 *     <li>Observed / Future Valid Backwards / Forwards: By default null, which loads all available data</li>
 *     <li>DisplayPlaceholders: by default placeholders are displayed</li>
 *     <li>LoadedIncludesPlaceholders: by default true</li>
 *     <li>pickClosestTime: by default false, which selects the earlier time when a match is not exact,
 *     falling back to the later time</li>
 *     <li>ShowFutureTimesInThePast: by default false</li>
 * </ul>
 * If zoom bounds are set, the tile download calculator is wrapped to respect them.
 *
 * @param <BaseRendererT> The base renderer that this builder will accept
 * @param <RendererT> The actual renderer type that this builder will create, must extend the BaseRendererT
 */
@NotThreadSafe
public class TileLayerBuilder<BaseRendererT extends TileRenderer, RendererT extends BaseRendererT> {

    private boolean pickClosestTime;
    private DataProvider<NativeBuffer> dataProvider;
    private TileDownloadCalculator tileDownloadCalculator;
    private TileReceiver<NativeBuffer, String> tileReceiver;
    private TileManagerReceiver<String> tileManagerReceiver;
    private TileManager tileManager;
    private Collection<ProductTypeGroup> supportProductGroups;
    private ProductTypeGroup primaryProductTypeGroup;

    private Collection<ProductIdentifier> observedProducts = Collections.emptyList();
    private final PangeaConfig pangeaConfig;

    /** The id to set on the layer. */
    private String id;

    private TileRequester tileRequester;

    /** The lowest zoom at which to display the tiles of this layer. */
    private int minimumZoom;
    /** The highest zoom at which to display the tiles of this layer. */
    private int maximumZoom;

    /**
     * How far backwards in time data loading should go. If null, load all available past
     * data.
     */
    @Nullable
    private Long observedValidBackwards;

    /**
     * How far forwards in time data loading should go. If null, load all available future
     * data.
     */
    @Nullable
    private Long observedValidForwards;

    private ProductInfoRefresher productInfoRefresher;
    @Nullable
    private Long refreshRate;
    private boolean displayPlaceholders;
    private boolean loadedIncludesPlaceholders;
    /**
     * Unless setPrimaryProductType is called, the primary group and the support-group split use
     * -1.
     */
    private int primaryProductType = -1;
    private Collection<ProductIdentifier> futureProducts = Collections.emptyList();

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the builder must
     * be created on a thread that has one. setRenderer constructs another builder, so the same
     * applies there before the handler is copied over.
     */
    private Handler handler = new Handler();
    private boolean showFutureTimesInThePast;

    private final Collection<TileResultCombiner> resultCombiners = new ArrayList<>();

    private ValidTimesFilterer pastValidTimeFilterer = IdentityValidTimeFilterer.getInstance();
    private ValidTimesFilterer futureValidTimeFilterer = IdentityValidTimeFilterer.getInstance();
    @Nullable
    private Long futureValidBackwards;
    @Nullable
    private Long futureValidForwards;
    private LatLngBounds layerBounds;

    private RendererT renderer;

    public TileLayerBuilder(final PangeaConfig pangeaConfig) {
        this.pangeaConfig = Preconditions.checkNotNull(pangeaConfig, "pangeaConfig cannot be null");
        displayPlaceholders = true;
        loadedIncludesPlaceholders = true;
        // Integer.MAX_VALUE stands for no maximum zoom limit. Together with a minimum of 0 it
        // keeps the download calculator unwrapped.
        maximumZoom = Integer.MAX_VALUE;
        layerBounds = LatLngBounds.WORLD;
    }

    /**
     * Set the observed products for this layer. Must include all products supported by layer.
     * One of these must match the primary product type.
     * @param observedProducts The products to set as observed
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setObservedProducts(final Collection<ProductIdentifier> observedProducts) {
        // The input is copied, so later changes to the caller's collection do not affect the
        // layer. The stored list is unmodifiable.
        this.observedProducts = Collections.unmodifiableList(new ArrayList<>(
                Preconditions.checkNotNull(observedProducts, "observedProducts cannot be null")));
        return this;
    }

    /**
     * Set the future products for this layer. Must include all products supported by layer.
     * One of these must match the primary product type.
     * @param futureProducts The products to set as future
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setFutureProducts(final Collection<ProductIdentifier> futureProducts) {
        // The input is copied, so later changes to the caller's collection do not affect the
        // layer. The stored list is unmodifiable.
        this.futureProducts = Collections.unmodifiableList(new ArrayList<>(
                Preconditions.checkNotNull(futureProducts, "futureProducts cannot be null")));
        return this;
    }

    /**
     * Set the data provider to use for this layer's data loading calls.
     * @param dataProvider The data provider to set
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setDataProvider(DataProvider<NativeBuffer> dataProvider) {
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");
        return this;
    }

    /**
     * Set the tile download calculator to use for this layer's data loading calls.
     * @param tileDownloadCalculator The tile download calculator to set.
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setTileDownloadCalculator(TileDownloadCalculator tileDownloadCalculator) {
        this.tileDownloadCalculator = Preconditions.checkNotNull(tileDownloadCalculator, "tileDownloadCalculator cannot be null");
        return this;
    }

    /**
     * Sets the value of the primaryProduct.
     * @param primaryProductType The primary product to set
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setPrimaryProductType(final int primaryProductType) {
        this.primaryProductType = primaryProductType;
        return this;
    }

    /**
     * Set the rate at which product info requests should be made.
     * @param refreshRate The refresh rate to set
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setRefreshRate(@Nullable final Long refreshRate) {
        this.refreshRate = refreshRate;
        return this;
    }

    /**
     * Sets whether future times may be shown while they are still in the past.
     * @param showFutureTimesInThePast true to show future times in the past
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setShowFutureTimesInThePast(final boolean showFutureTimesInThePast) {
        this.showFutureTimesInThePast = showFutureTimesInThePast;
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setPickClosestTime(boolean pickClosestTime) {
        this.pickClosestTime = pickClosestTime;
        return this;
    }


    public TileLayerBuilder<BaseRendererT, RendererT> addResultCombiner(TileResultCombiner tileCombiner) {
        // Order of addition decides the wrapping order of the receiver chain built in
        // createTileReceiver.
        resultCombiners.add(tileCombiner);
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> clearResultCombiners() {
        resultCombiners.clear();
        return this;
    }

    /**
     * Sets layer bounds
     * @param layerBounds the layerbounds to set
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setLayerBounds(LatLngBounds layerBounds) {
        this.layerBounds = Preconditions.checkNotNull(layerBounds, "layerBounds cannot be null");
        return this;
    }

    /**
     * Sets the handler to use to perform refreshes, by default creates a new handler based on the
     * calling Looper
     * @param handler the handler
     * @return the builder with the handler set
     */
    TileLayerBuilder<BaseRendererT, RendererT> setHandler(final Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Sets the product info refresher to use, by default one is created from the handler and refresh rate
     * @param productInfoRefresher the refresher to set
     * @return the builder
     */
    TileLayerBuilder<BaseRendererT, RendererT> setProductInfoRefresher(final ProductInfoRefresher productInfoRefresher) {
        this.productInfoRefresher = productInfoRefresher;
        return this;
    }

    /**
     * Sets the tilemanager that this builder will use
     * @param tileManager the tilemanager to set
     * @return the builder with the tilemanger set
     */
    TileLayerBuilder<BaseRendererT, RendererT> setTileManager(TileManager tileManager) {
        this.tileManager = tileManager;
        return this;
    }

    /**
     * Sets the primaryProduct group
     * @param primaryProductTypeGroup the group to set
     * @return the builder
     */
    @VisibleForTesting
    TileLayerBuilder<BaseRendererT, RendererT> setPrimaryProductTypeGroup(final ProductTypeGroup primaryProductTypeGroup) {
        this.primaryProductTypeGroup = primaryProductTypeGroup;
        return this;
    }

    /**
     * Set the support product groups for this layer. There should be one group for each supporting product type
     * of this layer.
     * @param supportProductGroups The support product groups to set
     * @return the builder
     */
    @VisibleForTesting
    TileLayerBuilder<BaseRendererT, RendererT> setSupportProductGroups(Collection<ProductTypeGroup> supportProductGroups) {
        // The input is copied into a new list; a null argument fails there.
        this.supportProductGroups = new ArrayList<>(supportProductGroups);
        return this;
    }

    /**
     * Set the tile requester to use for this layer.
     * @param tileRequester The tile requester to set
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setTileRequester(final TileRequester tileRequester) {
        this.tileRequester = Preconditions.checkNotNull(tileRequester, "tileRequester cannot be null");
        return this;
    }

    /**
     * Sets the pastValidTimeFilterer to change how valid times in the past are determined
     * @param pastValidTimeFilterer the filterer to set
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setPastValidTimeFilterer(final ValidTimesFilterer pastValidTimeFilterer) {
        this.pastValidTimeFilterer = Preconditions.checkNotNull(pastValidTimeFilterer, "pastValidTimeFilterer cannot be null");
        return this;
    }

    /**
     * Set the id for this layer, default is based on product name/UUID
     * @param id The id to set
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setId(final String id) {
        this.id = Preconditions.checkNotNull(id, "id cannot be null");
        return this;
    }

    /**
     * Set the lowest zoom at which to display the tiles of this layer.
     * @param minimumZoom The minimum zoom to set
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setMinimumZoom(final int minimumZoom) {
        this.minimumZoom = minimumZoom;
        return this;
    }

    /**
     * Set the highest zoom at which to display the tiles of this layer.
     * @param maximumZoom The maximum zoom to set
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setMaximumZoom(final int maximumZoom) {
        this.maximumZoom = maximumZoom;
        return this;
    }

    /**
     * Set how far backwards in observed time data loading should go. If null, load all available past
     * data.
     * @param observedValidBackwards The maximum span to go backwards in time, or null to load all available data
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setObservedValidBackwards(final @Nullable Long observedValidBackwards) {
        this.observedValidBackwards = observedValidBackwards;
        return this;
    }

    /**
     * Set how far forwards in observed time data loading should go. If null, load all available
     * data.
     * @param observedValidForwards The maximum span to go forwards in time, or null to load all available data
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setObservedValidForwards(final @Nullable Long observedValidForwards) {
        this.observedValidForwards = observedValidForwards;
        return this;
    }

    /**
     * Sets the futureValidTimeFilterer to change how valid times in the future are determined
     * @param futureValidTimeFilterer the filterer to set
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setFutureValidTimeFilterer(final ValidTimesFilterer futureValidTimeFilterer) {
        this.futureValidTimeFilterer = Preconditions.checkNotNull(futureValidTimeFilterer, "futureValidTimeFilterer cannot be null");
        return this;
    }

    /**
     * Set the maximum futureValidBackwards to return
     * @param futureValidBackwards the maximum span, null means return all available data
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setFutureValidBackwards(@Nullable final Long futureValidBackwards) {
        this.futureValidBackwards = futureValidBackwards;
        return this;
    }

    /**
     * Set the maximum futureValidForwards to return
     * @param futureValidForwards the maximum span, null means return all available data
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setFutureValidForwards(@Nullable final Long futureValidForwards) {
        this.futureValidForwards = futureValidForwards;
        return this;
    }

    /**
     * Set whether placeholders should be displayed on screen.
     * @param displayPlaceholders true, if placeholders should be displayed on screen, false, otherwise
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setDisplayPlaceholders(boolean displayPlaceholders) {
        this.displayPlaceholders = displayPlaceholders;
        return this;
    }

    /**
     * Set whether LOADED state is using placeholder tiles.
     * @param loadedIncludesPlaceholders true, if loaded state includes placeholders, false, otherwise
     * @return the builder
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setLoadedIncludesPlaceholders(boolean loadedIncludesPlaceholders) {
        this.loadedIncludesPlaceholders = loadedIncludesPlaceholders;
        return this;
    }

    /**
     * @return the PangeaConfig provided to this builder
     */
    public PangeaConfig getPangeaConfig() {
        return pangeaConfig;
    }

    protected Collection<ProductIdentifier> getObservedProducts() {
        return observedProducts;
    }

    int getPrimaryProductType() {
        return primaryProductType;
    }

    protected Collection<ProductIdentifier> getFutureProducts() {
        return futureProducts;
    }

    protected DataProvider<NativeBuffer> getDataProvider() {
        return dataProvider;
    }

    public RendererT getRenderer() {
        return renderer;
    }

    Handler getHandler() {
        return handler;
    }

    ProductInfoRefresher getProductInfoRefresher() {
        return productInfoRefresher;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public TileManager getTileManager() {
        return tileManager;
    }

    protected ProductTypeGroup getPrimaryProductTypeGroup() {
        return primaryProductTypeGroup;
    }

    protected Collection<ProductTypeGroup> getSupportProductGroups() {
        return supportProductGroups;
    }

    public TileRequester getTileRequester() {
        return tileRequester;
    }

    @CheckForNull
    public TileDownloadCalculator getTileDownloadCalculator() {
        return tileDownloadCalculator;
    }

    protected TileReceiver<NativeBuffer, String> getTileReceiver() {
        return tileReceiver;
    }

    protected EventBus getEventBus() {
        return pangeaConfig.getEventBus();
    }

    protected boolean getDisplayPlaceholders() {
        return displayPlaceholders;
    }

    protected boolean getLoadedIncludesPlaceholders() {
        return loadedIncludesPlaceholders;
    }

    protected String getId() {
        return id;
    }

    protected LatLngBounds getLayerBounds() {
        return layerBounds;
    }

    @CheckForNull
    Long getRefreshRate() {
        return refreshRate;
    }

    ValidTimesFilterer getPastValidTimeFilterer() {
        return pastValidTimeFilterer;
    }

    ValidTimesFilterer getFutureValidTimeFilterer() {
        return futureValidTimeFilterer;
    }

    @CheckForNull
    protected Long getObservedValidBackwards() {
        return observedValidBackwards;
    }

    @CheckForNull
    Long getObservedValidForwards() {
        return observedValidForwards;
    }

    @CheckForNull
    Long getFutureValidBackwards() {
        return futureValidBackwards;
    }

    @CheckForNull
    public Long getFutureValidForwards() {
        return futureValidForwards;
    }

    boolean isDisplayPlaceholders() {
        return displayPlaceholders;
    }

    boolean isLoadedIncludesPlaceholders() {
        return loadedIncludesPlaceholders;
    }

    int getMinimumZoom() {
        return minimumZoom;
    }

    int getMaximumZoom() {
        return maximumZoom;
    }

    /**
     * Set the renderer, returning a new builder typed for that renderer with all other settings copied.
     * @param renderer the renderer to set
     * @return the new builder
     */
    public <NewRendererT extends BaseRendererT> TileLayerBuilder<BaseRendererT, NewRendererT> setRenderer(final NewRendererT renderer) {
        Preconditions.checkNotNull(renderer, "renderer cannot be null");
        final TileLayerBuilder<BaseRendererT, NewRendererT> newBuilder =
                new TileLayerBuilder<BaseRendererT, NewRendererT>(pangeaConfig);
        copyToBuilderForNewRenderer(renderer, newBuilder);
        return newBuilder;
    }

    protected <NewRendererT extends BaseRendererT> void copyToBuilderForNewRenderer(
            final NewRendererT renderer, final TileLayerBuilder<BaseRendererT, NewRendererT> newBuilder) {
        newBuilder.id = this.id;
        // The product lists are unmodifiable, so sharing them between builders is harmless.
        newBuilder.observedProducts = this.observedProducts;
        newBuilder.futureProducts = this.futureProducts;
        newBuilder.dataProvider = this.dataProvider;
        newBuilder.primaryProductType = this.primaryProductType;
        newBuilder.tileDownloadCalculator = this.tileDownloadCalculator;
        newBuilder.handler = this.handler;
        newBuilder.productInfoRefresher = this.productInfoRefresher;
        newBuilder.tileManager = this.tileManager;
        newBuilder.primaryProductTypeGroup = this.primaryProductTypeGroup;
        // Both builders hold the same support group list.
        newBuilder.supportProductGroups = this.supportProductGroups;
        newBuilder.tileRequester = this.tileRequester;
        newBuilder.renderer = renderer;
        newBuilder.pastValidTimeFilterer = this.pastValidTimeFilterer;
        newBuilder.futureValidTimeFilterer = this.futureValidTimeFilterer;
        newBuilder.observedValidBackwards = this.observedValidBackwards;
        newBuilder.observedValidForwards = this.observedValidForwards;
        newBuilder.futureValidBackwards = this.futureValidBackwards;
        newBuilder.futureValidForwards = this.futureValidForwards;
        newBuilder.refreshRate = this.refreshRate;
        newBuilder.displayPlaceholders = this.displayPlaceholders;
        newBuilder.loadedIncludesPlaceholders = this.loadedIncludesPlaceholders;
        newBuilder.showFutureTimesInThePast = this.showFutureTimesInThePast;
        newBuilder.pickClosestTime = this.pickClosestTime;
        // The combiner list is final and owned by each builder, so entries are copied into the new
        // builder's list. Later additions to one builder do not reach the other.
        newBuilder.resultCombiners.addAll(this.resultCombiners);
        newBuilder.minimumZoom = this.minimumZoom;
        newBuilder.maximumZoom = this.maximumZoom;
        newBuilder.layerBounds = this.layerBounds;
    }

    /**
     * Build the layer.
     * @return The built layer
     */
    public TileLayer<RendererT> build() {
        // The defaults must exist before the layer is constructed from this builder. Validation
        // failures here throw before any layer is created.
        createDefaults();
        final TileLayer<RendererT> layer = new TileLayer<RendererT>(this);
        updateWithLayer(layer);
        return layer;
    }

    /** Update builder dependencies with a new layer. */
    protected void updateWithLayer(final TileLayer<RendererT> layer) {
        // These calls need the tile manager, the receiver and the refresher that createDefaults
        // filled in. They also need the layer itself, so they can only run after the constructor.
        tileManager.setLoadingStateHolder(new LayerLoadingStateHolder(layer, getEventBus()));
        tileManagerReceiver.setFailureListener(new DefaultTileFailureListener(pangeaConfig.getEventBus(), layer));
        productInfoRefresher.setRefreshTask(new ProductInfoRefreshTask(layer, pangeaConfig.getEventBus(), handler,
                dataProvider, layer, productInfoRefresher));
    }

    /** Create the defaults for fields not set on builder. **/
    protected void createDefaults() {
        validateRequiredFields();
        // A minimum of 5 with the default maximum passes; a minimum above an explicit maximum
        // fails here.
        Preconditions.checkState(minimumZoom <= maximumZoom, "Minimum zoom should not be greater than maximum zoom");
        // This has to come before the tile manager and tile requester are created, so both receive
        // the zoom-checked calculator. Each call to build runs it again, so a second build wraps
        // the already wrapped calculator once more.
        reInitTileDownloadCalculator();
        // Check each product type group to make sure it's supported
        final Collection<Integer> productTypes = new HashSet<Integer>(observedProducts.size());
        for (ProductIdentifier product : observedProducts) {
            productTypes.add(product.getType());
        }
        for (ProductIdentifier product : futureProducts) {
            productTypes.add(product.getType());
        }

        checkProductTypes(productTypes);
        // The default refresher uses the handler and refresh rate as they are at build time. The
        // refresh rate may still be null at that point.
        if (productInfoRefresher == null) {
            productInfoRefresher = new ProductInfoRefresher(handler, refreshRate);
        }
        if (primaryProductTypeGroup == null) {
            // The primary group gets its own request generator, separate from the one shared by
            // the support groups. It is built for the primary type even if no listed product has
            // that type; both settings are then null.
            primaryProductTypeGroup = createProductTypeGroup(primaryProductType,
                    createRequestGenerator(),
                    pastValidTimeFilterer,
                    futureValidTimeFilterer);
        }
        if (id == null) {
            // Relies on the primary group being created just above. Without an explicit id, every
            // build yields a new id, since a random UUID is appended.
            id = primaryProductTypeGroup.getProductName() + "_" + UUID.randomUUID();
        }
        if (supportProductGroups == null) {
            supportProductGroups = buildSupportProductGroups(productTypes);
        }
        if (tileManager == null) {
            tileManager = createTileManager();
        }
        // Must run after the tile manager is settled above, since the receiver chain wraps it. It
        // must also run before the tile requester is created, which is handed the finished chain.
        createTileReceiver();
        if (tileRequester == null) {
            tileRequester = createTileRequester();
        }
    }

    /** Validate that no required fields are null. */
    private void validateRequiredFields() {
        // Both product lists default to empty, so at least one of them must have been set with
        // content.
        Preconditions.checkState(!observedProducts.isEmpty() || !futureProducts.isEmpty(), "Must add observed or future products");
        Preconditions.checkState(dataProvider != null, "DataProvider must be set");
        Preconditions.checkState(renderer != null, "Renderer must be set");
        Preconditions.checkState(tileDownloadCalculator != null, "tileDownloadCalculator must be set");
    }

    /** Replace tile downloader with zoom bound aware version if we've overridden zoom. **/
    private void reInitTileDownloadCalculator() {
        // Tweak zooms on downloader if we have overriden zoom
        if (minimumZoom > 0 || maximumZoom < Integer.MAX_VALUE) {
            tileDownloadCalculator = new ZoomCheckedTileDownloadCalculatorWrapper(
                    tileDownloadCalculator, minimumZoom, maximumZoom);
        }
    }

    private void createTileReceiver() {
        tileManagerReceiver = new TileManagerReceiver<>(tileManager);

        tileReceiver = tileManagerReceiver;
        // Each combiner wraps the receiver built so far, so the first combiner added sits next to
        // the tile manager and the last added is outermost. With combiners A then B added, tiles
        // reach B, then A, then the manager receiver.
        for (TileResultCombiner combiner : resultCombiners) {
            tileReceiver = new TileCombinerReceiver<>(tileReceiver, combiner);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    protected TileManager createTileManager() {
        return new DefaultTileManager(renderer, tileDownloadCalculator, pangeaConfig.getTileCacheSize(),
                displayPlaceholders, loadedIncludesPlaceholders);
    }

    /**
     * @return the TileRequester to use, derived from other set fields
     */
    protected TileRequester createTileRequester() {
        return new FrameBasedTileRequester(id, tileManager, dataProvider, tileDownloadCalculator,
                primaryProductTypeGroup, supportProductGroups, tileReceiver, layerBounds);
    }

    private void checkProductTypes(final Iterable<Integer> productTypes) {
        for (Integer productType : productTypes) {
            checkProductInRequiredSets(productType);
        }
    }

    protected void checkProductInRequiredSets(Integer productType) {
        Preconditions.checkState(productsContainOneOfProductType(observedProducts, productType),
                "Observed products must contain one and only one of %s", productType);
        Preconditions.checkState(productsContainOneOfProductType(futureProducts, productType),
                "Future products must contain one and only one of %s", productType);
    }

    private Collection<ProductTypeGroup> buildSupportProductGroups(final Collection<Integer> productTypes) {
        final RequestGenerator requestGenerator = createRequestGenerator();
        // The capacity assumes the primary type is among the collected types. The required-field
        // check guarantees at least one product, so the size is never below 1 and the capacity
        // never negative.
        final Collection<ProductTypeGroup> productGroups = new ArrayList<>(productTypes.size() - 1);
        for (Integer productType : productTypes) {
            // The Integer is unboxed and compared by value with the int primary type. Every type
            // other than the primary becomes a support group.
            if (productType != primaryProductType) {
                // All support groups share one request generator instance and always use identity
                // filterers. Only the primary group receives the configured past and future
                // filterers.
                productGroups.add(createProductTypeGroup(productType, requestGenerator,
                        IdentityValidTimeFilterer.getInstance(), IdentityValidTimeFilterer.getInstance()));
            }
        }

        return productGroups;
    }

    /**
     * @return the request generator to use, derived from other set fields
     */
    protected RequestGenerator createRequestGenerator() {
        // When pickClosestTime is false, the earlier time is tried first and the later time serves
        // as fallback.
        return pickClosestTime ?
                new NearestTimeRequestGenerator() :
                new FallbackRequestGenerator(Arrays.<AbstractRequestGenerator>asList(
                        new EarlierTimeRequestGenerator(), new LaterTimeRequestGenerator()));
    }

    protected ProductTypeGroup createProductTypeGroup(final int productType,
                                                      final RequestGenerator requestGenerator,
                                                      final ValidTimesFilterer pastTimeFilterer,
                                                      final ValidTimesFilterer futureTimeFilterer) {
        // The first product of the type is taken. After the checks in createDefaults at most one
        // can exist per non-empty list. Null means the list has no product of this type.
        final ProductIdentifier observedProduct = findIdentifier(observedProducts, productType);
        final ProductSettings observedSettings = observedProduct == null
                ? null
                : new ProductSettings(observedProduct, pastTimeFilterer, observedValidBackwards,
                observedValidForwards, false);

        final ProductIdentifier futureProduct = findIdentifier(futureProducts, productType);
        // Observed settings always pass false as the last flag. Future settings pass true unless
        // future times may be shown in the past.
        final ProductSettings futureSettings = futureProduct == null
                ? null
                : new ProductSettings(futureProduct, futureTimeFilterer, futureValidBackwards,
                futureValidForwards, !showFutureTimesInThePast);

        return new ProductTypeGroup(observedSettings, futureSettings, requestGenerator);
    }

    private boolean productsContainOneOfProductType(final Collection<ProductIdentifier> products,
                                                    final int productType) {
        // An empty list passes, so a layer built only from future products need not list observed
        // ones. A non-empty list must hold exactly one product of the type: zero or two fail. With
        // observed types {1, 2} and future types {1}, type 2 fails the future check.
        return products.isEmpty() || getProductCount(products, productType) == 1;

    }

    protected int getProductCount(final Iterable<ProductIdentifier> products, final int productType) {

        int count = 0;

        for (ProductIdentifier product : products) {
            if (product.getType() == productType) {
                count ++;
            }
        }
        return count;
    }

    @CheckForNull
    protected ProductIdentifier findIdentifier(final Iterable<ProductIdentifier> productIdentifiers, final int type) {

        for (ProductIdentifier productIdentifier : productIdentifiers) {
            if (productIdentifier.getType() == type) {
                return productIdentifier;
            }
        }
        return null;
    }

    /**
     * @return not modifiable result combiners list. */
    Collection<TileResultCombiner> getResultCombiners() {
        // This is a read-only view, so it reflects combiners added or cleared afterwards.
        return Collections.unmodifiableCollection(resultCombiners);
    }
}
