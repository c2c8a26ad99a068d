package com.weather.pangea.layer;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.render.Renderer;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * The base of the layers: an id and the renderer that draws the layer. Visibility is the renderer's; the lifecycle
 * methods do nothing here and a layer that is not backed by products, times or a cache keeps the defaults.
 *
 * @param <R> the type of the renderer
 */
@NotThreadSafe
public abstract class AbstractLayer<R extends Renderer> implements Layer {
    private final String id;
    protected final R renderer;

    protected AbstractLayer(String id, R renderer) {
        this.id = Preconditions.checkNotNull(id, "id cannot be null");
        this.renderer = Preconditions.checkNotNull(renderer, "renderer cannot be null");
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public R getRenderer() {
        return renderer;
    }

    @Override
    public Collection<ProductIdentifier> getProducts() {
        return Collections.emptyList();
    }

    @Override
    public void register() {
        // Nothing to register
    }

    @Override
    public void unregister() {
        // Nothing to unregister
    }

    @Override
    public void resume() {
        // Nothing to resume
    }

    @Override
    public void pause() {
        // Nothing to pause
    }

    @Override
    public void destroy() {
        renderer.destroy();
    }

    @Override
    public void update() {
        // Nothing to update
    }

    @Override
    public void refresh() {
        // Nothing to refresh
    }

    @Override
    public void show() {
        renderer.show();
    }

    @Override
    public void hide() {
        renderer.hide();
    }

    @Override
    public boolean isVisible() {
        return renderer.isVisible();
    }

    @Override
    public LayerLoadingState getLoadingState() {
        return LayerLoadingState.LOADED;
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    @CheckForNull
    @Override
    public Long getCurrentTime() {
        return null;
    }

    @Override
    public void trimCacheWithPolicy(CleanupPolicy cleanupPolicy) {
        // No cache
    }

    @Override
    public void retryFailed() {
        // Nothing is retried
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id.equals(((AbstractLayer<?>) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id='" + id + "'}";
    }
}
