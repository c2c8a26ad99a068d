package com.weather.pangea.layer.image;

import android.os.Handler;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.internal.ProductInfoRefreshTask;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;
import com.weather.pangea.layer.tile.NearestTimeRequestGenerator;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.image.GeoImage;
import com.weather.pangea.model.tile.ProductIdentifier;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * Example Usage:
 * <p><pre>
 * final DataGeoImageLayer layer = new DataGeoImageLayerBuilder(pangeaConfig)
 *          .setLayerId(LAYER_ID)
 *          .setDataProvider(dataProvider)
 *          .setProductIdentifier(productIdentifier)
 *          .setValidBackwards(THREE_HOURS)
 *          .setValidForwards(THREE_HOURS)
 *          .setRefreshRate(TEN_MINUTES)
 *          .setRenderer(geoImageRenderer)
 *          .build();
 *
 * mapPresenter.addLayer(layer, true);
 * </pre></p>
 * <p>Optional properties:</p>
 * <ul>
 * <li>Layer Id. Will be generated if not specified</li>
 * <li>Refresh rate. If not set, will not refresh automatically</li>
 * <li>Minimum display zoom (default 0). Layer will not be displayed below this level</li>
 * <li>Maximum display zoom (default {@link Integer#MAX_VALUE}). Layer will not be displayed above this level</li>
 * <li>Valid backwards</li>
 * <li>Valid forwards</li>
 * </ul>
 */
public class DataGeoImageLayerBuilder extends AbstractGeoImageLayerBuilder<DataGeoImageLayerBuilder> {

    private DataProvider<Collection<GeoImage>> dataProvider;
    private NonTiledRequester tileRequester;
    private ProductIdentifier productIdentifier;
    private ProductTypeGroup primaryProductTypeGroup;

    /**
     * {@code null} implies no restriction. i.e. data will be fetched from the past to infinity away. If set to 0, will only show nearest past
     * time
     */
    @Nullable
    private Long validBackwards;

    /**
     * {@code null} implies no restriction. i.e. data will be fetched from the future to infinity away. If set to 0, will only show nearest future
     * time
     */
    @Nullable
    private Long validForwards;

    /**
     * {@code null} implies data will not be refreshed after initial retrieval
     */
    @Nullable
    private Long refreshRate;

    private ProductInfoRefresher productInfoRefresher;
    /**
     * Defaults to a fresh TimeProvider; a different one can be supplied through the
     * package-private setter.
     */
    private TimeProvider timeProvider = new TimeProvider();

    private final PangeaConfig pangeaConfig;

    public DataGeoImageLayerBuilder(final PangeaConfig pangeaConfig) {
        this.pangeaConfig = Preconditions.checkNotNull(pangeaConfig, "pangeaConfig cannot be null");
    }

    ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    public DataGeoImageLayerBuilder setProductIdentifier(final ProductIdentifier productIdentifier) {
        this.productIdentifier = Preconditions.checkNotNull(productIdentifier, "productIdentifier cannot be null");
        return this;
    }

    public DataGeoImageLayerBuilder setDataProvider(final DataProvider<Collection<GeoImage>> dataProvider) {
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");
        return this;
    }

    /**
     *
     * @param refreshRate time between checks for new data, in milliseconds. If null, will not refresh automatically
     */
    public DataGeoImageLayerBuilder setRefreshRate(@Nullable final Long refreshRate) {
        this.refreshRate = refreshRate;
        return this;
    }

    /**
     *
     * @param validBackwards period, milliseconds, in the past for which this layer should show imagery, if available.
     */
    public DataGeoImageLayerBuilder setValidBackwards(@Nullable final Long validBackwards) {
        this.validBackwards = validBackwards;
        return this;
    }

    /**
     *
     * @see #setValidBackwards(Long)
     */
    public DataGeoImageLayerBuilder setValidForwards(@Nullable final Long validForwards) {
        this.validForwards = validForwards;
        return this;
    }

    ProductTypeGroup getPrimaryProductTypeGroup() {
        return primaryProductTypeGroup;
    }

    DataGeoImageLayerBuilder setPrimaryProductTypeGroup(final ProductTypeGroup primaryProductTypeGroup) {
        this.primaryProductTypeGroup = primaryProductTypeGroup;

        return this;
    }

    ProductInfoRefresher getProductInfoRefresher() {
        return productInfoRefresher;
    }

    DataGeoImageLayerBuilder setProductInfoRefresher(final ProductInfoRefresher productInfoRefresher) {
        this.productInfoRefresher = productInfoRefresher;

        return this;
    }

    TimeProvider getTimeProvider() {
        return timeProvider;
    }

    DataGeoImageLayerBuilder setTimeProvider(final TimeProvider timeProvider) {
        this.timeProvider = timeProvider;
        return this;
    }

    PangeaConfig getPangeaConfig() {
        return pangeaConfig;
    }

    NonTiledRequester getTileRequester() {
        return tileRequester;
    }

    DataGeoImageLayerBuilder setTileRequester(final NonTiledRequester tileRequester) {
        this.tileRequester = tileRequester;
        return this;
    }

    /**
     * super runs first so the layer id and renderer zoom limits are in place before the
     * data-specific defaults are built.
     */
    @Override
    protected void createDefaultValues() {
        super.createDefaultValues();

        // The product settings read validBackwards and validForwards as they stand at build time.
        // If a group was supplied through setPrimaryProductTypeGroup, those two values are not
        // used here.
        if (primaryProductTypeGroup == null) {
            final ProductSettings productSettings = new ProductSettings(productIdentifier, IdentityValidTimeFilterer.getInstance(), validBackwards, validForwards, false);
            primaryProductTypeGroup = new ProductTypeGroup(productSettings, null, new NearestTimeRequestGenerator());
        }

        // The no-argument Android Handler binds to the calling thread's Looper, so build() must
        // run on a thread that has one. The requester and the refresher share this handler.
        final Handler currentHandler = new Handler();

        // Created only when none was supplied; a supplied requester keeps its own group and data
        // provider.
        if (tileRequester == null) {
            tileRequester = new NonTiledRequester(primaryProductTypeGroup,
                                                  pangeaConfig.getEventBus(),
                                                  currentHandler,
                                                  dataProvider);
        }

        // A null refreshRate is passed through, meaning no automatic refresh.
        if (productInfoRefresher == null) {
            productInfoRefresher = new ProductInfoRefresher(currentHandler, refreshRate);
        }
    }

    @Override
    protected void validateBuildState() {
        super.validateBuildState();

        // Checked here rather than in the setters, because the setters reject null and these
        // fields start unset.
        Preconditions.checkState(dataProvider != null, "dataProvider must be set before building");
        Preconditions.checkState(productIdentifier != null, "productIdentifier must be set before building");
    }

    /**
     * Validation must come before createDefaultValues. That step calls the renderer and builds
     * ProductSettings from productIdentifier, so it needs both to be set.
     */
    public DataGeoImageLayer build() {
        validateBuildState();
        createDefaultValues();

        final DataGeoImageLayer result = new DataGeoImageLayer(this);

        // The requester is built before the layer exists, so it receives the layer afterwards. It
        // needs the layer for the events it posts and for request ids.
        tileRequester.setLayer(result);

        // The task gets a Handler of its own, also bound to the calling thread's Looper.
        final ProductInfoRefreshTask productInfoRefreshTask = new ProductInfoRefreshTask(result,
                                                                                         pangeaConfig.getEventBus(),
                                                                                         new Handler(),
                                                                                         dataProvider,
                                                                                         result,
                                                                                         productInfoRefresher);
        // The refresher was created without a task; it has nothing to run until this call.
        productInfoRefresher.setRefreshTask(productInfoRefreshTask);

        return result;
    }

    @Override
    protected DataGeoImageLayerBuilder getThis() {
        return this;
    }
}
