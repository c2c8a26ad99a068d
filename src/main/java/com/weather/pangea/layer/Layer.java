package com.weather.pangea.layer;

import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.render.Renderer;

import java.util.Collection;

import javax.annotation.CheckForNull;

/**
 * A layer of the map. Each layer has an id that is unique among the layers of a map.
 * <p>
 * The map host ({@link com.weather.pangea.map.LayersManager}) initializes the layer's renderer, registers the layer
 * so that it gets the map's events, resumes and pauses it with the map and destroys it when it is removed.
 */
public interface Layer {

    String getId();

    /**
     * @return the products the layer shows, empty for a layer not backed by products
     */
    Collection<ProductIdentifier> getProducts();

    /**
     * @return the renderer that draws the layer
     */
    Renderer getRenderer();

    /**
     * Starts listening to the map's events.
     */
    void register();

    /**
     * Stops listening to the map's events.
     */
    void unregister();

    /**
     * Called when the map is shown again, e.g. to restart refreshing the product info.
     */
    void resume();

    /**
     * Called when the map is hidden.
     */
    void pause();

    /**
     * Releases what the layer holds; the layer cannot be used afterwards.
     */
    void destroy();

    /**
     * Called by the map on each frame, before it draws.
     */
    void update();

    /**
     * Fetches the layer's data anew.
     */
    void refresh();

    void show();

    void hide();

    boolean isVisible();

    LayerLoadingState getLoadingState();

    /**
     * @return whether the layer changes with the animation time
     */
    boolean isAnimating();

    /**
     * @return the time of the data shown, null if the layer shows no time
     */
    @CheckForNull
    Long getCurrentTime();

    /**
     * Frees cached data as the policy says.
     */
    void trimCacheWithPolicy(CleanupPolicy cleanupPolicy);

    /**
     * Downloads again what failed to download.
     */
    void retryFailed();
}
