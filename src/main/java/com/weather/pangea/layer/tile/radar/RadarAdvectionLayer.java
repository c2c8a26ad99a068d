/*
 * Feeds the layer's product and time callbacks into a tile manager and a tile requester.
 * Construction requires a product of type 3 among the layer's products, and only that product's
 * info is forwarded to the manager. A display-time change sets the manager's current and loading
 * times and updates the requester. A new frame time updates only the requester and the loading
 * time.
 */
package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.TileLayer;
import com.weather.pangea.layer.tile.TileLayerBuilder;
import com.weather.pangea.layer.tile.TileManager;
import com.weather.pangea.layer.tile.TileRequester;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.render.tile.radar.RadarAdvectionRenderer;

import javax.annotation.Nullable;

/**
 * Advection layer for rendering radar data.
 *
 * @param <RendererT> the type of renderer
 */
public class RadarAdvectionLayer<RendererT extends RadarAdvectionRenderer>
        extends TileLayer<RendererT> {
    
    private final TileManager tileManager;
    private final TileRequester tileRequester;
    private final ProductIdentifier motionIdentifier;
    
    RadarAdvectionLayer(TileLayerBuilder<? super RendererT, RendererT> builder) {
        super(builder);
        tileManager = builder.getTileManager();
        tileRequester = builder.getTileRequester();
        // Type 3 is the precip motion U data type
        motionIdentifier = getLayerProducts().findIdentifierForType(3);
        Preconditions.checkState(motionIdentifier != null, "no product added to layer that represents the precip motion U data type");
    }

    @Override
    protected void processProduct(ProductInfo productInfo, ProductKey productKey) {
      super.processProduct(productInfo, productKey);

      // Other products are handled only by the superclass call. The manager receives the motion
      // info under the identifier's own type.
      if (productKey.equals(motionIdentifier.getProductKey())) {
          tileManager.setProductInfo(productInfo, motionIdentifier.getType());
      }
    }
    
    @Override
    protected void processDisplayTime(long displayTime, long exactTime) {
        tileManager.setCurrentTime(exactTime, displayTime);
        tileManager.setLoadingTime(exactTime, displayTime);
        // A null next time tells the requester there is no following frame.
        updateTileRequesterWithNewTime(displayTime, exactTime, null);
    }

    @Override
    protected void processNewFrameTime(long displayTime, long exactTime, @Nullable Long nextExactTime) {
        updateTileRequesterWithNewTime(displayTime, exactTime, nextExactTime);
        tileManager.setLoadingTime(exactTime, displayTime);
    }
    
    private void updateTileRequesterWithNewTime(long displayTime, long exactTime, @Nullable Long nextTime) {
        // If the exact time is after the display time, use the time before the display time instead.
        if (exactTime > displayTime) {
            final Long fixedExactTime = getLayerProducts().getTimeBefore(displayTime);
            if (fixedExactTime != null) {
                exactTime = fixedExactTime;
            }
        }
        tileRequester.updateCurrentTime(exactTime, nextTime);
    }
}
