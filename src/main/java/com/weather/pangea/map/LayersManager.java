package com.weather.pangea.map;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.lifecycle.PangeaLifecycleObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * The map's side of its layers: it keeps them in drawing order (the last is on top), initializes a layer's renderer
 * and registers the layer when it is added, and takes the layers through the map's lifecycle (attach it to a
 * {@link com.weather.pangea.lifecycle.PangeaLifecycleCompositeObserver}). Used on the main thread.
 */
@NotThreadSafe
public class LayersManager implements PangeaLifecycleObserver {
    private final PangeaConfig config;
    private final List<Layer> layers = new ArrayList<>();
    private boolean resumed = true;
    private final OverlayTouchHandler touchHandler;

    public LayersManager(PangeaConfig config) {
        this.config = Preconditions.checkNotNull(config, "config cannot be null");
        touchHandler = new OverlayTouchHandler(config.getEventBus(), new LayerVectorOverlayFinder(this));
        touchHandler.register();
    }

    /**
     * Adds the layer on top of the others.
     */
    public void addLayer(Layer layer) {
        Preconditions.checkNotNull(layer, "layer cannot be null");
        Preconditions.checkArgument(!layers.contains(layer), "layer %s was already added", layer.getId());
        layer.getRenderer().initialize(config);
        layers.add(layer);
        layer.register();
        if (resumed) {
            layer.resume();
        }
    }

    /**
     * Removes and destroys the layer.
     */
    public void removeLayer(Layer layer) {
        if (layers.remove(layer)) {
            layer.pause();
            layer.unregister();
            layer.destroy();
        }
    }

    /**
     * @return the layers, bottom first
     */
    public List<Layer> getLayers() {
        return Collections.unmodifiableList(new ArrayList<>(layers));
    }

    /**
     * Lets each layer update before the map draws a frame.
     */
    public void update() {
        for (Layer layer : layers) {
            layer.update();
        }
    }

    @Override
    public void start() {
        // layers are registered when added
    }

    @Override
    public void resume() {
        resumed = true;
        for (Layer layer : layers) {
            layer.resume();
        }
    }

    @Override
    public void pause() {
        resumed = false;
        for (Layer layer : layers) {
            layer.pause();
        }
    }

    @Override
    public void destroy() {
        touchHandler.unregister();
        for (Layer layer : getLayers()) {
            removeLayer(layer);
        }
    }
}
