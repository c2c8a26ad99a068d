/*
 * Configures a feature layer whose features are loaded per map tile. Each setter override only
 * calls the base setter and returns this as a TiledFeatureLayerBuilder, so chained calls keep this
 * type without casts. The one change in behavior is createLoadingBucket, which gives the layer a
 * TiledFeatureLoadingBucket backed by a tile LRU cache sized from PangeaConfig, so load state is
 * kept per tile and request time instead of per request time alone.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.cluster.ClusterAlgorithm;
import com.weather.pangea.layer.tile.cache.TileEvictingLruCache;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.render.overlay.OverlayRenderer;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class TiledFeatureLayerBuilder extends DataFeatureLayerBuilder {

	public TiledFeatureLayerBuilder(PangeaConfig pangeaConfig) {
		super(pangeaConfig);
	}


	@Override
	public TiledFeatureLayerBuilder setTileDownloadCalculator(TileDownloadCalculator tileDownloadCalculator) {
		super.setTileDownloadCalculator(tileDownloadCalculator);
		return this;
	}

	@Override
	public TiledFeatureLayerBuilder setDataProvider(FeatureDataProvider dataProvider) {
		super.setDataProvider(dataProvider);
		return this;
	}

	/**
	 * Null is accepted and forwarded unchanged; how null is treated is up to the base builder.
	 */
	@Override
	public TiledFeatureLayerBuilder setRefreshRate(@Nullable Long refreshRateMs) {
		super.setRefreshRate(refreshRateMs);
		return this;
	}

	@Override
	public TiledFeatureLayerBuilder setProductIdentifier(ProductIdentifier productIdentifier) {
		super.setProductIdentifier(productIdentifier);
		return this;
	}

	/**
	 * The valid-backwards and valid-forwards windows both accept null and forward it as given.
	 */
	@Override
	public TiledFeatureLayerBuilder setValidBackwards(@Nullable Long validBackwards) {
		super.setValidBackwards(validBackwards);
		return this;
	}

	@Override
	public TiledFeatureLayerBuilder setValidForwards(@Nullable Long validForwards) {
		super.setValidForwards(validForwards);
		return this;
	}

	/**
	 * sets the object which will filter out Features before renderer.
	 */
	@Override
	public TiledFeatureLayerBuilder setFeatureFilterer(FeatureFilterer filterer) {
		super.setFeatureFilterer(filterer);
		return this;
	}

	/**
	 * sets the object which will sort out features before renderer.
	 */
	@Override
	public TiledFeatureLayerBuilder setFeatureSorter(FeatureSorter sorter) {
		super.setFeatureSorter(sorter);
		return this;
	}

	@Override
	public TiledFeatureLayerBuilder setFeatureStyler(FeatureStyler styler) {
		super.setFeatureStyler(styler);
		return this;
	}

	@Override
	public TiledFeatureLayerBuilder setFeatureComputer(FeatureComputer computer) {
		super.setFeatureComputer(computer);
		return this;
	}

	@Override
	public TiledFeatureLayerBuilder setClusterStyler(ClusterStyler clusterStyler) {
		super.setClusterStyler(clusterStyler);
		return this;
	}

	@Override
	public TiledFeatureLayerBuilder setClusteringDistance(int clusteringDistance) {
		super.setClusteringDistance(clusteringDistance);
		return this;
	}

	/**
	 * A null algorithm is forwarded as given.
	 */
	@Override
	public TiledFeatureLayerBuilder setClusterAlgorithm(@Nullable ClusterAlgorithm clusterAlgorithm) {
		super.setClusterAlgorithm(clusterAlgorithm);
		return this;
	}

	@Override
	public TiledFeatureLayerBuilder setMapTileSize(int mapTileSize) {
		super.setMapTileSize(mapTileSize);
		return this;
	}

	@Override
	public TiledFeatureLayerBuilder setRenderer(OverlayRenderer renderer) {
		super.setRenderer(renderer);
		return this;
	}

	@Override
	public TiledFeatureLayerBuilder setLayerId(@Nullable String layerId) {
		super.setLayerId(layerId);
		return this;
	}

	@Override
	public TiledFeatureLayerBuilder setOpacityThreshold(float opacityThreshold) {
		super.setOpacityThreshold(opacityThreshold);
		return this;
	}

	@Override
	public TiledFeatureLayerBuilder setFilterOffscreenFeatures(boolean filterOffscreenFeatures) {
		super.setFilterOffscreenFeatures(filterOffscreenFeatures);
		return this;
	}

	/**
	 * Overrides the base hook so the layer's loading state is keyed by tile and request time.
	 */
	@Override
	protected FeatureLoadingBucket createLoadingBucket(FeatureValidator validator, FeaturePool featurePool) {
		// Each call makes a fresh cache and manager, so two buckets never share cached tiles; the
		// capacity is read from the config at the time of the call.
		TileLruCacheManager<FeatureTimeBucket> cacheManager = new TileLruCacheManager<>(new TileEvictingLruCache<FeatureTimeBucket>(getPangeaConfig().getTileCacheSize()));
		return new TiledFeatureLoadingBucket(validator, featurePool, cacheManager);
	}
}
