/*
 * Configures and creates particle layers. Each inherited setter is overridden only to call the
 * superclass and return this builder typed as ParticleLayerBuilder, so chained calls keep the
 * particle-specific methods available. build fills in defaults, creates the layer, gives its
 * renderer the layer bounds and then calls updateWithLayer. Request generation wraps the
 * superclass generator in a SystemTimeOverrideRequestGenerator.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.SystemTimeOverrideRequestGenerator;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.render.tile.ParticleSystemRenderer;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * The superclass's base renderer type is fixed to ParticleSystemRenderer, while RendererT names
 * the concrete renderer that the built layer exposes.
 */
public class ParticleLayerBuilder<RendererT extends ParticleSystemRenderer> extends TileLayerBuilder<ParticleSystemRenderer, RendererT> {

    /**
     * The config is passed to the superclass, and setRenderer later reads it back through
     * getPangeaConfig to create a copy builder.
     */
    public ParticleLayerBuilder(final PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    /**
     * Like every override below, this delegates to the superclass and returns this so the chain
     * keeps the particle builder type.
     */
    @Override
    public ParticleLayerBuilder<RendererT> setObservedProducts(final Collection<ProductIdentifier> observedProducts) {
        super.setObservedProducts(observedProducts);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setFutureProducts(final Collection<ProductIdentifier> futureProducts) {
        super.setFutureProducts(futureProducts);
        return this;
    }


    @Override
    public ParticleLayerBuilder<RendererT> setDataProvider(final DataProvider<NativeBuffer> dataProvider) {
        super.setDataProvider(dataProvider);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setPrimaryProductType(final int primaryProductType) {
        super.setPrimaryProductType(primaryProductType);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setRefreshRate(@Nullable final Long refreshRate) {
        super.setRefreshRate(refreshRate);
        return this;
    }


    @Override
    public ParticleLayerBuilder<RendererT> setTileRequester(final TileRequester tileRequester) {
        super.setTileRequester(tileRequester);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setPastValidTimeFilterer(final ValidTimesFilterer timeFilterer) {
        super.setPastValidTimeFilterer(timeFilterer);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setId(final String id) {
        super.setId(id);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setObservedValidBackwards(@Nullable final Long timeInMilliseconds) {
        super.setObservedValidBackwards(timeInMilliseconds);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setObservedValidForwards(@Nullable final Long timeInMilliseconds) {
        super.setObservedValidForwards(timeInMilliseconds);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setFutureValidTimeFilterer(final ValidTimesFilterer timeFilterer) {
        super.setFutureValidTimeFilterer(timeFilterer);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setFutureValidBackwards(@Nullable final Long timeInMilliseconds) {
        super.setFutureValidBackwards(timeInMilliseconds);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setFutureValidForwards(@Nullable final Long timeInMilliseconds) {
        super.setFutureValidForwards(timeInMilliseconds);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setDisplayPlaceholders(final boolean displayPlaceholderTiles) {
        super.setDisplayPlaceholders(displayPlaceholderTiles);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setLoadedIncludesPlaceholders(final boolean loadedIncludesPlaceholders) {
        super.setLoadedIncludesPlaceholders(loadedIncludesPlaceholders);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> addResultCombiner(final TileResultCombiner combiner) {
        super.addResultCombiner(combiner);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> clearResultCombiners() {
        super.clearResultCombiners();
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setTileDownloadCalculator(final TileDownloadCalculator calculator) {
        super.setTileDownloadCalculator(calculator);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setMinimumZoom(final int zoomLevel) {
        super.setMinimumZoom(zoomLevel);
        return this;
    }

    @Override
    public ParticleLayerBuilder<RendererT> setMaximumZoom(final int zoomLevel) {
        super.setMaximumZoom(zoomLevel);
        return this;
    }

    /**
     * Stored as the layer bounds; ParticleLayer reads them in its constructor and requests the
     * whole area at every camera change, keeping only the camera zoom.
     */
    public ParticleLayerBuilder<RendererT> setClippingBounds(final LatLngBounds clippingBounds) {
        super.setLayerBounds(clippingBounds);
        return this;
    }

    /**
     * Changing the renderer type needs a builder with a different type parameter, so a new builder
     * is returned rather than this one; callers must keep using the returned builder.
     */
    @Override
    public <NewRendererT extends ParticleSystemRenderer> ParticleLayerBuilder<NewRendererT> setRenderer(final NewRendererT newRenderer) {
        Preconditions.checkNotNull(newRenderer, "renderer cannot be null");
        // The copy is built from the same config as this builder.
        final ParticleLayerBuilder<NewRendererT> copyBuilder = new ParticleLayerBuilder<>(getPangeaConfig());
        // The superclass receives both the new renderer and the copy builder.
        super.copyToBuilderForNewRenderer(newRenderer, copyBuilder);
        return copyBuilder;
    }

    @Override
    public ParticleLayer<RendererT> build() {
        // Called before the layer is constructed, because the ParticleLayer constructor reads
        // values from this builder.
        createDefaults();
        final ParticleLayer<RendererT> layer = new ParticleLayer<>(this);
        // The renderer gets the same bounds the layer stores, so drawing and tile requests cover
        // the same area.
        layer.getRenderer().setBounds(getLayerBounds());
        // Called only after the renderer has its bounds set.
        updateWithLayer(layer);
        return layer;
    }

    @Override
    protected RequestGenerator createRequestGenerator() {
        // The generator the superclass would create is kept as the delegate and wrapped, not
        // replaced.
        final RequestGenerator delegate = super.createRequestGenerator();
        return new SystemTimeOverrideRequestGenerator(delegate);
    }
}
