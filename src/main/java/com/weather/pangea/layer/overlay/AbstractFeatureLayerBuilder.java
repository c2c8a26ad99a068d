package com.weather.pangea.layer.overlay;

import android.os.Handler;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.cluster.ClusterAlgorithm;
import com.weather.pangea.geom.cluster.NonHierarchicalDistanceBasedAlgorithm;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.util.CountingThreadFactory;
import com.weather.pangea.util.measurements.Dp;

import java.util.concurrent.Executors;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A generic abstract class to simplify the creation of {@link FeatureLayer}s. Provides common
 * boilerplate code to be used by actual builder implementation.
 *
 * @param <BuilderT> the actual implementation class of this builder
 */
public abstract class AbstractFeatureLayerBuilder<BuilderT extends AbstractFeatureLayerBuilder<BuilderT>>
        extends AbstractOverlayRenderedLayerBuilder<BuilderT> {
    /**
     * This size is in DP, not pixels; the constructor converts it for the application context.
     */
    private static final int DEFAULT_MAP_TILE_SIZE = 256;

    private FeatureFilterer featureFilterer;
    private FeatureSorter featureSorter;
    private FeatureStyler featureStyler;
    private ClusterStyler clusterStyler;
    private FeatureComputer featureComputer;
    private ClusterAlgorithm clusterAlgorithm;
    /**
     * Defaults to 0, so clustering stays off unless a positive distance or an algorithm is set.
     */
    private int clusteringDistance;
    /**
     * Only used to build the default distance-based algorithm; an algorithm passed to
     * setClusterAlgorithm does not pick this value up.
     */
    private int mapTileSize;
    private boolean filterOffscreenFeatures;

    private FeatureSet featureSet;
    private FeatureStylePipeline stylePipeline;

    private FeatureClusterer featureClusterer;

    /**
     * Initializes a new instance of {@link AbstractFeatureLayerBuilder}.
     *
     * @param pangeaConfig the environmental configuration used when building the layer
     */
    protected AbstractFeatureLayerBuilder(PangeaConfig pangeaConfig) {
        super(pangeaConfig);
        // The feature set is created eagerly on the config's event bus; the package-private
        // setFeatureSet can replace it before build.
        featureSet = new FeatureSet(pangeaConfig.getEventBus());
        // The (int) cast drops the fractional part of the converted size; a conversion giving
        // 340.48 keeps 340.
        mapTileSize = (int) Dp.toPixel(DEFAULT_MAP_TILE_SIZE, pangeaConfig.getApplicationContext());
    }

    /**
     * Sets the feature filterer that will be used to remove features from rendering. This is
     * optional. If this is not set, a {@link DefaultFeatureFilterer} is used.
     *
     * @param featureFilterer the feature filterer that will be used
     * @return {@code this} builder
     */
    public BuilderT setFeatureFilterer(final FeatureFilterer featureFilterer) {
        this.featureFilterer = Preconditions.checkNotNull(featureFilterer, "featureFilterer cannot be null");
        return getThis();
    }

    /**
     * Sets the feature sorter that will be used to define the order of features in rendering. This
     * is optional, but highly encouraged.
     *
     * @param featureSorter the feature sorter that will be used
     * @return {@code this} builder
     */
    public BuilderT setFeatureSorter(final FeatureSorter featureSorter) {
        this.featureSorter = Preconditions.checkNotNull(featureSorter, "featureSorter cannot be null");
        return getThis();
    }

    /**
     * Sets the feature styler that will be used that will be used to define the styling of
     * features. This is optional, but highly encouraged.
     *
     * @param featureStyler the feature styler that will be used
     * @return {@code this} builder
     */
    public BuilderT setFeatureStyler(final FeatureStyler featureStyler) {
        this.featureStyler = Preconditions.checkNotNull(featureStyler, "featureStyler cannot be null");
        return getThis();
    }

    /**
     * Sets the feature computer that will be used to perform computations on features before
     * rendering. This is optional. If this is not set, a {@link DefaultFeatureComputer} is used.
     *
     * @param featureComputer the feature computer that will be used
     * @return {@code this} builder
     */
    public BuilderT setFeatureComputer(final FeatureComputer featureComputer) {
        this.featureComputer = Preconditions.checkNotNull(featureComputer, "featureComputer cannot be null");
        return getThis();
    }

    /**
     * Sets the cluster styler that will be used to define the styling of clusters of features. This
     * is optional, but highly encouraged.
     *
     * @param clusterStyler the cluster styler that will be used
     * @return {@code this} builder
     */
    public BuilderT setClusterStyler(final ClusterStyler clusterStyler) {
        this.clusterStyler = Preconditions.checkNotNull(clusterStyler, "clusterStyler cannot be null");
        return getThis();
    }

    /**
     * <p> Defines the distance (in pixels) between features on the screen below which clustering
     * will cause the individual features to be combined into a cluster render entity.
     *
     * <p>A value of 0 or less disables clustering, unless a clustering algorithm is set with
     * {@link #setClusterAlgorithm(ClusterAlgorithm)}.
     *
     * @param clusteringDistance the new distance, in pixels
     * @return {@code this} builder
     */
    public BuilderT setClusteringDistance(final int clusteringDistance) {
        // Not validated: any value of 0 or less means no default algorithm is created.
        this.clusteringDistance = clusteringDistance;
        return getThis();
    }

    /**
     * <p>Defines the clustering algorithm used when creating the {@link FeatureLayer}. If
     * set, this clustering algorithm will be used regardless of calls to
     * {@link #setClusteringDistance(int)}.
     *
     * <p>When creating a {@link NonHierarchicalDistanceBasedAlgorithm}, you should use {@link
     * #getMapTileSize()} for your {@code mapTileSize} to ensure the rendering matches what is
     * expected.
     *
     * @param clusterAlgorithm the clustering algorithm to use
     * @return {@code this} builder
     */
    public BuilderT setClusterAlgorithm(@Nullable final ClusterAlgorithm clusterAlgorithm) {
        // Passing null clears an earlier algorithm and falls back to the clustering distance.
        this.clusterAlgorithm = clusterAlgorithm;
        return getThis();
    }

    /**
     * Defines the size (in pixels) of each map tile on the base map. If not set, the pixel size of
     * a 256 DP map tile is used. This size is passed to the default
     * {@link NonHierarchicalDistanceBasedAlgorithm} created from the clustering distance.
     *
     * @param mapTileSize the map tile size in pixels
     * @return {@code this} builder
     */
    public BuilderT setMapTileSize(final int mapTileSize) {
        // Not validated. It is read only when createDefaultValues builds the default algorithm.
        this.mapTileSize = mapTileSize;
        return getThis();
    }

    /**
     * @param filterOffscreenFeatures True if features above/below/east/west of the map should be
     * filtered out.
     * @return {@code this} builder
     */
    public BuilderT setFilterOffscreenFeatures(final boolean filterOffscreenFeatures) {
        this.filterOffscreenFeatures = filterOffscreenFeatures;
        return getThis();
    }

    /**
     * Returns the set {@link FeatureComputer} to be built into the feature layer. If null, then
     * it's value hasn't been set.
     *
     * @return the set {@link FeatureComputer} to be built into the feature layer, may be {@code
     * null}
     */
    @CheckForNull
    FeatureComputer getFeatureComputer() {
        return featureComputer;
    }

    /**
     * Returns the set {@link FeatureSet} to be built into the feature layer.
     *
     * @return the set {@link FeatureSet} to be built into the feature layer
     */
    FeatureSet getFeatureSet() {
        return featureSet;
    }

    /**
     * Sets the {@link FeatureSet} to be used for the feature layer being built. The feature set is
     * the set of {@link Feature}s that will be provided to the layer for retrieval and rendering.
     *
     * @param featureSet the {@link FeatureSet} to be used in the feature layer
     * @return {@code this} builder
     */
    BuilderT setFeatureSet(final FeatureSet featureSet) {
        this.featureSet = featureSet;
        return getThis();
    }

    /**
     * Returns the set {@link FeatureStylePipeline} to be built into the feature layer. If null,
     * then it's value hasn't been set.
     *
     * @return the set {@link FeatureStylePipeline} to be built into the feature layer, may be
     * {@code null}
     */
    @CheckForNull
    FeatureStylePipeline getStylePipeline() {
        return stylePipeline;
    }

    /**
     * Returns the set "remove offscreen features" flag.
     */
    boolean isFilterOffscreenFeatures() {
        return filterOffscreenFeatures;
    }

    /**
     * Sets the rendering pipeline used for rendering the features onto the map.
     *
     * @param stylePipeline the rendering pipeline to use for the feature layer
     * @return {@code this} builder
     */
    BuilderT setStylePipeline(final FeatureStylePipeline stylePipeline) {
        this.stylePipeline = stylePipeline;
        return getThis();
    }

    /**
     * Returns the set {@link FeatureFilterer} to be built into the feature layer. If null, then
     * it's value hasn't been set.
     *
     * @return the set {@link FeatureFilterer} to be built into the feature layer, may be {@code
     * null}
     */
    FeatureFilterer getFeatureFilterer() {
        return featureFilterer;
    }

    /**
     * Returns the set {@link FeatureSorter} to be built into the feature layer. If null, then it's
     * value hasn't been set.
     *
     * @return the set {@link FeatureSorter} to be built into the feature layer, may be {@code null}
     */
    FeatureSorter getFeatureSorter() {
        return featureSorter;
    }

    /**
     * Returns the set {@link FeatureStyler} to be built into the feature layer. If null, then it's
     * value hasn't been set.
     *
     * @return the set {@link FeatureStyler} to be built into the feature layer, may be {@code null}
     */
    FeatureStyler getFeatureStyler() {
        return featureStyler;
    }

    /**
     * Returns the set {@link ClusterStyler} to be built into the feature layer. If null, then it's
     * value hasn't been set.
     *
     * @return the set {@link ClusterStyler} to be built into the feature layer, may be {@code
     * null}
     */
    ClusterStyler getClusterStyler() {
        return clusterStyler;
    }

    /**
     * Returns the set {@link ClusterAlgorithm} to be built into the feature layer. If null, then
     * it's value hasn't been set.
     *
     * @return the set {@link ClusterAlgorithm} to be built into the feature layer, may be {@code
     * null}
     */
    ClusterAlgorithm getClusterAlgorithm() {
        return clusterAlgorithm;
    }

    /**
     * Returns the set clustering minimum distance (in pixels) between features.
     */
    int getClusteringDistance() {
        return clusteringDistance;
    }

    /**
     * Returns the set map tile size in pixels. If not set, then it is the pixel size of a
     * {@link #DEFAULT_MAP_TILE_SIZE} DP map tile.
     */
    int getMapTileSize() {
        return mapTileSize;
    }

    /**
     * Returns the set {@link FeatureClusterer} to be built into the feature layer. If null, then
     * it's value hasn't been set.
     *
     * @return the set {@link FeatureClusterer} to be built into the feature layer, may be {@code
     * null}
     */
    @CheckForNull
    FeatureClusterer getFeatureClusterer() {
        return featureClusterer;
    }

    /**
     * Sets the {@link FeatureClusterer} to be used for the feature layer being built.
     *
     * @param featureClusterer the {@link FeatureClusterer} to be used in the feature layer
     * @return {@code this} builder
     */
    BuilderT setFeatureClusterer(final FeatureClusterer featureClusterer) {
        this.featureClusterer = featureClusterer;
        return getThis();
    }

    /**
     * Creates the default values for the properties of the feature layer. The default values for
     * the following properties is as follows:
     * <ol>
     * <li>Default feature computer: {@link DefaultFeatureComputer}</li>
     * <li>Default render pipeline: created by {@link #createPipeline()}</li>
     * <li>Default feature clusterer: created from the cluster algorithm, or from a
     * {@link NonHierarchicalDistanceBasedAlgorithm} when only a positive clustering distance is
     * set</li>
     * </ol>
     */
    protected void createDefaultValues() {
        // Defaults are written back into the builder's fields. A later build from the same builder
        // reuses these instances. Setters called after a build do not change a pipeline or
        // clusterer that already exists.
        if (featureComputer == null) {
            featureComputer = new DefaultFeatureComputer();
        }

        // When a pipeline has been set, the filterer, sorter, styler and cluster styler setters
        // have no effect on it.
        if (stylePipeline == null) {
            stylePipeline = createPipeline();
        }

        // A clusterer that is already set wins over both the algorithm and the distance.
        if (featureClusterer == null) {
            // For example, a distance of 40 with a tile size of 512 gives
            // NonHierarchicalDistanceBasedAlgorithm(40, 512). With a distance of 0 and no
            // algorithm, no clusterer is made.
            if (clusterAlgorithm == null && clusteringDistance > 0) {
                clusterAlgorithm = new NonHierarchicalDistanceBasedAlgorithm(clusteringDistance, mapTileSize);
            }

            if (clusterAlgorithm != null) {
                // The no-argument Handler binds to the calling thread's Looper, so this must run
                // on a thread that has one. Each clusterer gets its own single-thread executor.
                featureClusterer = new FeatureClusterer(clusterAlgorithm,
                        Executors.newSingleThreadExecutor(new CountingThreadFactory("PangeaFeatureClustering")),
                        new Handler());
            }
        }
    }

    /**
     * Performs operations on the built {@link FeatureLayer}. If a {@link FeatureClusterer} exists,
     * the layer is set as its listener.
     *
     * @param featureLayer feature layer to configure and perform extra operations on
     */
    protected void postBuildConfig(final FeatureLayer featureLayer) {
        // If the builder is reused, the shared clusterer's listener is replaced by the newest
        // layer.
        if (featureClusterer != null) {
            featureClusterer.setListener(featureLayer);
        }
    }

    /**
     * Creates a default render pipeline. The pipeline has the following defaults set if values are
     * not provided to {@link #setFeatureFilterer(FeatureFilterer)},
     * {@link #setFeatureSorter(FeatureSorter)}, {@link #setFeatureStyler(FeatureStyler)} and
     * {@link #setClusterStyler(ClusterStyler)} respectively:
     *
     * <ul> <li>Filterer: {@link DefaultFeatureFilterer}</li> <li>Sorter: {@link
     * DefaultFeatureSorter}</li> <li>Styler: {@link DefaultFeatureStyler}</li> <li>Cluster styler:
     * {@link DefaultClusterStyler}</li> </ul>
     *
     * @return a default pipeline for rendering the features of this layer
     */
    private FeatureStylePipeline createPipeline() {
        // The defaults are stored in the fields, so the getters return them after the pipeline is
        // created.
        if (featureFilterer == null) {
            featureFilterer = new DefaultFeatureFilterer();
        }

        if (featureSorter == null) {
            featureSorter = new DefaultFeatureSorter();
        }

        if (featureStyler == null) {
            featureStyler = new DefaultFeatureStyler();
        }

        if (clusterStyler == null) {
            // The default cluster styler needs the application context taken from the config.
            clusterStyler = new DefaultClusterStyler(getPangeaConfig().getApplicationContext());
        }

        return new FeatureStylePipeline(featureFilterer, featureSorter, featureStyler, clusterStyler);
    }
}
