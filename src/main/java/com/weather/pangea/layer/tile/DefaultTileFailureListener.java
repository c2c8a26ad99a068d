/*
 * Turns each tile failure callback into a LayerFailureEvent of type TILE_RETRIEVAL for the given
 * layer, posted on the event bus; the failing tile is not put into the event, so subscribers learn
 * only which layer failed.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.Layer;

import javax.annotation.concurrent.ThreadSafe;

import org.greenrobot.eventbus.EventBus;

/**
 * Routes {@link TileManagerReceiver.TileFailureListener} events to the
 * event bus as a LayerFailureEvent
 */
@ThreadSafe
public class DefaultTileFailureListener implements TileManagerReceiver.TileFailureListener {

    private final EventBus eventBus;
    private final Layer layer;

    public DefaultTileFailureListener(EventBus eventBus, Layer layer) {
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
    }

    @Override
    public void onError(Tile tile) {
        // The same event is posted for every failure, so several failed tiles produce several
        // identical events.
        eventBus.post(new LayerFailureEvent(layer, FailureType.TILE_RETRIEVAL));
    }
}
