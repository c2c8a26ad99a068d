/*
 * Builds AnimatingFeatureLayer instances. Each inherited setter is overridden only to return this
 * class instead of the parent type, so chained calls keep access to the methods declared here. It
 * supplies a FeatureRequestGenerator and a loading bucket backed by an LRU tile cache sized from
 * the PangeaConfig. build() validates the state, fills in defaults, reinitializes the tile
 * download calculator, constructs the layer from this builder and then attaches the layer to any
 * feature clusterer.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.cluster.ClusterAlgorithm;
import com.weather.pangea.layer.tile.cache.TileEvictingLruCache;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.render.overlay.OverlayRenderer;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A builder for re-useable {@link AnimatingFeatureLayer}s.
 */
@NotThreadSafe
public class AnimatingFeatureLayerBuilder extends DataFeatureLayerBuilder {

    /**
     * Initializes a new instance of {@link AnimatingFeatureLayerBuilder}.
     *
     * @param pangeaConfig the environmental configuration used when building the layer
     */
    public AnimatingFeatureLayerBuilder(final PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    /**
     * Every override below follows the same pattern: delegate to the parent setter, then return
     * this typed as AnimatingFeatureLayerBuilder. A setter added to a parent needs a matching
     * override here, or a chain that calls it continues with the parent type.
     */
    @Override
    public AnimatingFeatureLayerBuilder setTileDownloadCalculator(final TileDownloadCalculator tileDownloadCalculator) {
        super.setTileDownloadCalculator(tileDownloadCalculator);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setDataProvider(final FeatureDataProvider dataProvider) {
        super.setDataProvider(dataProvider);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setRefreshRate(@Nullable final Long refreshRate) {
        super.setRefreshRate(refreshRate);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setProductIdentifier(final ProductIdentifier productId) {
        super.setProductIdentifier(productId);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setValidBackwards(@Nullable final Long validBackwards) {
        super.setValidBackwards(validBackwards);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setValidForwards(@Nullable final Long validForwards) {
        super.setValidForwards(validForwards);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setFeatureFilterer(final FeatureFilterer featureFilterer) {
        super.setFeatureFilterer(featureFilterer);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setFeatureSorter(final FeatureSorter featureSorter) {
        super.setFeatureSorter(featureSorter);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setFeatureStyler(final FeatureStyler featureStyler) {
        super.setFeatureStyler(featureStyler);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setFeatureComputer(final FeatureComputer featureComputer) {
        super.setFeatureComputer(featureComputer);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setClusterStyler(final ClusterStyler clusterStyler) {
        super.setClusterStyler(clusterStyler);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setClusteringDistance(final int clusteringDistance) {
        super.setClusteringDistance(clusteringDistance);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setClusterAlgorithm(@Nullable final ClusterAlgorithm clusterAlgorithm) {
        super.setClusterAlgorithm(clusterAlgorithm);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setMapTileSize(final int mapTileSize) {
        super.setMapTileSize(mapTileSize);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setRenderer(final OverlayRenderer renderer) {
        super.setRenderer(renderer);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setLayerId(@Nullable final String layerId) {
        super.setLayerId(layerId);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setFilterOffscreenFeatures(final boolean filterOffscreenFeatures) {
        super.setFilterOffscreenFeatures(filterOffscreenFeatures);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setOpacityThreshold(final float opacityThreshold) {
        super.setOpacityThreshold(opacityThreshold);
        return this;
    }

    @Override
    protected RequestGenerator createRequestGenerator() {
        return new FeatureRequestGenerator();
    }

    /**
     * AnimatingFeatureLayer casts builder.getLoadingBucket() to AnimatingFeatureLoadingBucket, so
     * the bucket the layer receives must be of that type.
     */
    @Override
    protected FeatureLoadingBucket createLoadingBucket(final FeatureValidator validator,
            final FeaturePool pool) {
        // The cache capacity is taken from the config's tile cache size, and each build() call
        // creates a new cache for its bucket.
        final TileLruCacheManager cacheManager =
                new TileLruCacheManager<>(new TileEvictingLruCache<>(getPangeaConfig().getTileCacheSize()));
        return new AnimatingFeatureLoadingBucket(validator, pool, cacheManager);
    }

    /**
     * Validates and constructs a new {@link FeatureLayer} using the properties set on the builder.
     *
     * @return a new feature layer
     * @throws IllegalStateException if any state is invalid
     */
    @Override
    public AnimatingFeatureLayer build() {
        // Validation comes first, so a builder with no renderer throws IllegalStateException
        // before any default objects, executors or clusterers are created.
        validateBuildState();
        // Fills in the missing computer, style pipeline and clusterer. For example, a clustering
        // distance of 40 with no algorithm set yields a NonHierarchicalDistanceBasedAlgorithm(40,
        // mapTileSize) and a clusterer. A distance of 0 with no algorithm leaves the clusterer
        // null.
        createDefaultValues();
        // This step runs after the defaults are set and before the layer constructor reads this
        // builder.
        reInitTileDownloadCalculator();

        // The constructor pulls its configuration, including the loading bucket, from this
        // builder, so every default has to be in place before this call.
        final AnimatingFeatureLayer layer = new AnimatingFeatureLayer(this);
        // When a clusterer exists, the new layer becomes its listener. On a later build() the
        // clusterer from the first call is kept because it is no longer null, so its listener
        // moves to the newer layer.
        postBuildConfig(layer);
        return layer;
    }
}
