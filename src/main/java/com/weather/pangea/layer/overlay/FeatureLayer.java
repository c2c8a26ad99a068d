package com.weather.pangea.layer.overlay;

import android.support.annotation.RestrictTo;

import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.LayerCameraChangedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.cluster.Cluster;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.AbstractLayer;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeature;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.render.overlay.OverlayRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Layer for displaying overlays from features.
 */
@NotThreadSafe
public class FeatureLayer extends AbstractLayer<OverlayRenderer> implements FeatureFinder, OverlayFinder, FeatureClusterer.ClusterCompleteListener {
    /**
     * Factor used to scale the screen bounds when choosing features to render with off-screen
     * filtering on.
     */
    private static final double SCREEN_BOUNDS_PADDING = 1.1;

    /**
     * Last features that were styled; restyle reuses these and the clusters without querying the
     * feature set again.
     */
    private Collection<Feature> postClusteredFeatures = Collections.emptyList();
    private Collection<Cluster<PointFeature>> clusteredFeatures = Collections.emptyList();

    /** Event bus. */
    protected final EventBus eventBus;
    /** Used to determine if a point is to be rendered (but not necessarily visible). */
    @Nullable
    protected ScreenBounds screenBounds;

    private final FeatureSet featureSet;
    private final FeatureStylePipeline stylePipeline;
    private final float opacityThreshold;

    protected final FeatureComputer featureComputer;
    @Nullable
    protected final FeatureClusterer cluster;
    protected final boolean filterOffScreenFeatures;

    /**
     * Layer ID and renderer must be non-null or construction throws NullPointerException.
     */
    FeatureLayer(AbstractFeatureLayerBuilder<?> builder) {
        super(Preconditions.checkNotNull(builder.getLayerId()),
              Preconditions.checkNotNull(builder.getRenderer()));

        eventBus = builder.getPangeaConfig().getEventBus();

        opacityThreshold = builder.getOpacityThreshold();
        featureSet = builder.getFeatureSet();
        stylePipeline = builder.getStylePipeline();
        featureComputer = builder.getFeatureComputer();
        cluster = builder.getFeatureClusterer();

        filterOffScreenFeatures = builder.isFilterOffscreenFeatures();
    }

    /**
     * Adds all the {@link Feature}s to the layer.
     *
     * @param features to add
     */
    public void addAllFeatures(Iterable<Feature> features) {
        // Values are computed and a render happens only when the set reports a change.
        if(featureSet.addFeatures(features)) {
            computeValues(features);
            render();
        }
    }

    /**
     * Removes all the {@link Feature}s from the layer.
     *
     * @param features to remove
     */
    public void removeAllFeatures(Iterable<Feature> features) {
        if(featureSet.removeFeatures(features)) {
            render();
        }
    }

    /**
     * Removes all the {@link Feature}s from the layer.
     */
    public void clearFeatures() {
        if(featureSet.clear()) {
            render();
        }
    }

    /**
     * Resets the current set of {@link Feature}s.
     *
     * @param features new features.
     */
    public void setFeatures(Iterable<Feature> features) {
        // Both calls are kept as separate statements so addFeatures runs even when clear already
        // reported a change.
        boolean cleared = featureSet.clear();
        boolean added = featureSet.addFeatures(features);
        if(cleared || added) {
            computeValues(features);
            render();
        }
    }

    /**
     * Removes the featuresToRemove and adds featuresToAdd. This protected method is called by subclasses to update the display
     * rather than using removeAllFeatures, addAllFeatures separately to avoid more than one render().
     *
     * @param featuresToAdd    to add
     * @param featuresToRemove to remove
     */
    protected void addRemoveFeatures(Iterable<Feature> featuresToAdd, Iterable<Feature> featuresToRemove) {
        // Removal runs before addition, and both always run, so one render covers both.
        boolean removeChanged = featureSet.removeFeatures(featuresToRemove);
        boolean addChanged = featureSet.addFeatures(featuresToAdd);
        if (removeChanged || addChanged) {
            // Only added features are computed; removed ones are left as they are.
            computeValues(featuresToAdd);
            render();
        }
    }

    /**
     * Updates the current overlays on the layer (if any) by clearing the feature styles.
     * This will re-trigger a re-render of the layer.
     */
    public void updateOverlays() {
        stylePipeline.clearStyle(getAllFeatures());
        render();
    }

    /**
     * Called to force a new set of overlay styles on the current features and clusters.
     */
    public void restyle() {
        // Unlike updateOverlays, this does not filter or cluster again; it restyles the last
        // styled features and clusters.
        stylePipeline.clearStyle(getAllFeatures());
        styleFeaturesAndClusters();
    }

    protected Iterable<Feature> getAllFeatures() {
        return featureSet.getFeatures();
    }

    /**
     * Re-renders the current set of features. This is useful if an external change cause the
     * features in this layer to change their overlay images for display.
     */
    public void rerender() {
        render();
    }

    private void render() {
        Collection<Feature> features;

        if (filterOffScreenFeatures) {
            // With filtering on, nothing renders until the first camera event supplies screen
            // bounds.
            if (screenBounds == null) {
                return;
            }
            LatLngBounds layerBounds = screenBounds.getBounds().scale(SCREEN_BOUNDS_PADDING);
            features = featureSet.findFeaturesAt(layerBounds);
        } else {
            features = featureSet.getFeatures();
        }

        List<Feature> sortedAndFilteredFeatures = stylePipeline.sortAndFilter(features);

        // Without a clusterer, overlays are set right away; with one, they are set later in
        // onClusterComplete.
        if (cluster == null) {
            List<Overlay> overlays = stylePipeline.getOverlays(sortedAndFilteredFeatures);
            // Stored so restyle works the same when clustering is off.
            postClusteredFeatures = sortedAndFilteredFeatures;
            renderer.setOverlays(overlays);
        } else {
            cluster.cluster(sortedAndFilteredFeatures);
        }
    }

    /**
     * Notifies the cluster is complete and new set of clusters are available.
     *
     * @param clusterFeatures  feature in this clustering run
     * @param clusteredFeatures clusters in this clustering run.
     */
    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void onClusterComplete(Collection<Feature> clusterFeatures, Collection<Cluster<PointFeature>> clusteredFeatures) {
        // Copies guard against later changes to the clusterer's collections.
        postClusteredFeatures = Collections.unmodifiableList(new ArrayList<>(clusterFeatures));
        this.clusteredFeatures = Collections.unmodifiableList(new ArrayList<>(clusteredFeatures));
        styleFeaturesAndClusters();
    }

    private void styleFeaturesAndClusters() {
        List<Overlay> overlays = stylePipeline.getOverlays(postClusteredFeatures);
        List<Overlay> clusterOverlays = stylePipeline.getOverlaysForClusters(clusteredFeatures);
        // Cluster overlays go after feature overlays; this needs getOverlays to return a
        // modifiable list.
        overlays.addAll(clusterOverlays);
        renderer.setOverlays(overlays);
    }

    private void computeValues(Iterable<Feature> features) {
        for (Feature feature : features) {
            // The layer is set on every feature, even ones whose computed values already exist.
            feature.setLayer(this);
            // Existing computed values, such as those set by FeatureTileReceiver, are kept.
            if (feature.getComputed() == null) {
                feature.setComputed(featureComputer.compute(feature));
            }
        }
    }

    /**
     * Returns all of the features in this layer.
     *
     * @return collection of features
     */
    public Collection<Feature> getFeatures() {
        return this.featureSet.getFeatures();
    }

    @Override
    public Collection<Feature> findFeaturesAt(LatLngBounds area) {
        return this.featureSet.findFeaturesAt(area);
    }

    /**
     * See {@link OverlayFinder#findOverlayTouchedAt(LatLng)}.
     */
    @CheckForNull
    @Override
    public Overlay findOverlayTouchedAt(LatLng position) {
        // A hidden renderer yields no hit.
        return renderer.isVisible()
                ? renderer.getOverlayTouchedAt(position, opacityThreshold)
                : null;
    }

    /**
     * See {@link OverlayFinder#findOverlaysAt(LatLng)}.
     */
    @Override
    public List<Overlay> findOverlaysAt(LatLng position) {
        return renderer.isVisible()
                ? renderer.getOverlaysAt(position, opacityThreshold)
                : Collections.emptyList();
    }

    @Override
    public void register() {
        eventBus.register(this);
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
    }

    @Override
    public void destroy() {
        featureSet.clear();
        if (cluster != null) {
            cluster.destroy();
        }
        super.destroy();
    }

    @Override
    public void update() {
        renderer.processUpdates();
    }

    /**
     * Notified when the camera changes.
     * This method is called on the UI thread.
     *
     * @param event the camera change event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraChange(CameraChangedEvent event) {
        boolean forceRender = false;
        // render anyway while the style pipeline cannot process yet
        if (!stylePipeline.canProcess()){
            forceRender = true;
        }
        ScreenBounds screenBounds = event.getScreenBounds();

        updateScreenBounds(screenBounds);

        // Without off-screen filtering the rendered set does not depend on the viewport, so it
        // renders only when forced.
        if(filterOffScreenFeatures || forceRender){
            render();
        }

        if(cluster != null){
              cluster.clusterIfZoomStale();
        }

        // Posted after the bounds update so listeners see the layer's new state.
        eventBus.post(new LayerCameraChangedEvent(this, screenBounds));
    }

    protected void updateScreenBounds(ScreenBounds screenBounds) {
        // Stored first, so a render triggered afterwards filters against these bounds.
        this.screenBounds = screenBounds;
        this.stylePipeline.setScreenBounds(screenBounds);
        this.renderer.update(screenBounds.getBounds(), screenBounds.getZoom());
        if(cluster != null) {
            cluster.setZoom(screenBounds.getZoom());
        }
    }


}
