/*
 * Collects settings for a raster layer and, in build, fills in any component not injected,
 * constructs the layer, and wires it to its refresh task and renderer. Renderer, data provider and
 * product identifier must be set before build; the config comes through the constructor.
 * Package-level setters let components be injected in place of the defaults, and the getters are
 * what the layer's constructor reads.
 */
package com.weather.pangea.layer.raster;

import android.os.Handler;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.annotations.Beta;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.layer.internal.ProductInfoRefreshTask;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;
import com.weather.pangea.layer.tile.NearestTimeRequestGenerator;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.render.raster.NativeRasterRenderer;

import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Builder for generating {@link com.weather.pangea.layer.raster.RasterLayer} instances.
 */
@Beta
@NotThreadSafe
public class RasterLayerBuilder {
    private final PangeaConfig pangeaConfig;
    /**
     * Default filterer, used only when build creates the product group itself.
     */
    private ValidTimesFilterer validTimeFilterer = IdentityValidTimeFilterer.getInstance();
    private DataProvider<?> dataProvider;
    private NativeRasterRenderer renderer;
    private ProductIdentifier productIdentifier;
    /**
     * Used only when build creates the refresher; an injected refresher ignores it.
     */
    @Nullable
    private Long refreshRate;
    /**
     * These two bounds apply only when build creates the product group; an injected group ignores
     * them.
     */
    @Nullable
    private Long validBackwards;
    @Nullable
    private Long validForwards;
    private String id;
    private ProductInfoRefresher productInfoRefresher;
    /**
     * Created along with the builder, so the builder must be made on a thread with a Looper. It
     * backs the default refresher, the refresh task, and the layer's load callbacks.
     */
    private Handler handler = new Handler();
    private ProductTypeGroup productTypeGroup;
    private RasterLayerAnimator layerAnimator;

    /**
     * Creates an instance with reasonable defaults. Requires fields set:
     * <ul>
     *      <li>{@link #pangeaConfig}
     *      <li>{@link #renderer}
     *      <li>{@link #dataProvider}
     *      <li>{@link #productIdentifier}
     * </ul>
     */
    public RasterLayerBuilder(final PangeaConfig pangeaConfig) {
        this.pangeaConfig = Preconditions.checkNotNull(pangeaConfig, "pangeaConfig cannot be null");
    }

    public RasterLayerBuilder setRenderer(final NativeRasterRenderer renderer) {
        this.renderer = Preconditions.checkNotNull(renderer, "renderer cannot be null");
        return this;
    }

    public RasterLayerBuilder setDataProvider(final DataProvider<?> dataProvider) {
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");
        return this;
    }

    public RasterLayerBuilder setProductIdentifier(final ProductIdentifier productIdentifier) {
        this.productIdentifier = Preconditions.checkNotNull(productIdentifier, "productIdentifier cannot be null");
        return this;
    }

    /**
     * Sets the time in milliseconds between product refreshes.
     *
     * @param refreshRate the refresh rate in milliseconds, or null for the default
     * @return this builder
     */
    public RasterLayerBuilder setRefreshRate(@Nullable final Long refreshRate) {
        this.refreshRate = refreshRate;
        return this;
    }

    /**
     * Sets the timeToLive value in milliseconds backwards in time that this data should be valid for.
     *
     * @param validBackwards
     * @return this builder
     */
    public RasterLayerBuilder setValidBackwards(@Nullable final Long validBackwards) {
        this.validBackwards = validBackwards;
        return this;
    }

    /**
     * Sets the timeToLive value in milliseconds forwards in time that this data should be valid for.
     *
     * @param validForwards
     * @return this builder
     */
    public RasterLayerBuilder setValidForwards(@Nullable final Long validForwards) {
        this.validForwards = validForwards;
        return this;
    }

    public RasterLayerBuilder setValidTimeFilterer(final ValidTimesFilterer validTimeFilterer) {
        this.validTimeFilterer = Preconditions.checkNotNull(validTimeFilterer, "validTimeFilterer cannot be null");
        return this;
    }

    public RasterLayerBuilder setId(final String id) {
        this.id = Preconditions.checkNotNull(id, "id cannot be null");
        return this;
    }

    /*
    * Package visible setters for injecting components used by the build method.
    */
    RasterLayerBuilder setProductInfoRefresher(final ProductInfoRefresher productInfoRefresher) {
        // There is no null check here; null leaves build to create the default refresher.
        this.productInfoRefresher = productInfoRefresher;
        return this;
    }

    RasterLayerBuilder setHandler(final Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * A group set here is used as it is, and the filterer and validity settings are then ignored.
     */
    RasterLayerBuilder setProductTypeGroup(final ProductTypeGroup productTypeGroup) {
        this.productTypeGroup = productTypeGroup;
        return this;
    }

    /**
     * An animator set here replaces the one build would create from the renderer and group.
     */
    RasterLayerBuilder setLayerAnimator(final RasterLayerAnimator layerAnimator) {
        this.layerAnimator = layerAnimator;
        return this;
    }

    /*
    * Package visible getters for the values read by the Raster Layer.
     */
    NativeRasterRenderer getRenderer() {
        return renderer;
    }

    PangeaConfig getPangeaConfig() {
        return pangeaConfig;
    }

    ProductInfoRefresher getProductInfoRefresher() {
        return productInfoRefresher;
    }

    ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    ProductTypeGroup getProductTypeGroup() {
        return productTypeGroup;
    }

    RasterLayerAnimator getLayerAnimator() {
        return layerAnimator;
    }

    Handler getHandler() {
        return handler;
    }

    String getId() {
        return id;
    }

    /**
     * Builds a new layer, using defaults for fields not set.
     *
     * @return the new RasterLayer
     */
    public RasterLayer build() {
        // Required fields are checked at build rather than in the setters, since they may be set
        // in any order.
        Preconditions.checkState(renderer != null, "renderer cannot be null");
        Preconditions.checkState(dataProvider != null, "dataProvider cannot be null");
        Preconditions.checkState(productIdentifier != null, "productIdentifier cannot be null");

        // The renderer is given its product before any layer or listener is attached.
        renderer.setProductIdentifier(productIdentifier);

        // The group is made before the animator, because the default animator is built from it.
        if (productTypeGroup == null) {
            ProductSettings productSettings = new ProductSettings(productIdentifier, validTimeFilterer, validBackwards, validForwards, false);
            productTypeGroup = new ProductTypeGroup(productSettings, null, new NearestTimeRequestGenerator());
        }

        if (layerAnimator == null) {
            layerAnimator = new RasterLayerAnimator(renderer, productTypeGroup);
        }

        if (id == null) {
            // Without an id, each build gets a fresh random UUID.
            id = UUID.randomUUID().toString();
        }

        if (productInfoRefresher == null) {
            productInfoRefresher = new ProductInfoRefresher(handler, refreshRate);
        }

        // The layer constructor reads every component through the getters, so all defaults must be
        // filled in before this point.
        RasterLayer layer = new RasterLayer(this);

        // The layer is passed twice, filling two roles in the task.
        ProductInfoRefreshTask refreshTask = new ProductInfoRefreshTask(
                layer,
                pangeaConfig.getEventBus(),
                handler,
                dataProvider,
                layer,
                productInfoRefresher
        );

        // The refresher gets its task only after the layer exists, because the task needs the
        // layer.
        productInfoRefresher.setRefreshTask(refreshTask);
        // The layer becomes the renderer's listener last, so load and tile-error callbacks arrive
        // only once it is fully set up.
        renderer.setListener(layer);
        return layer;
    }
}
