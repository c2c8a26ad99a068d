package com.weather.pangea.render.raster;

import android.support.annotation.FloatRange;

import com.weather.pangea.annotations.Beta;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.AnimatingRenderer;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A renderer that renders rasters (static images) returned from weather queries to native layer. This is
 * an easier interface to implement than the one for raster tiles ({@link TileRenderer}), since no
 * reprojection is needed. It is however less flexible as well, as in this case neither scaling nor
 * displaying subvalues of weather atoms is possible.
 */
@Beta
@NotThreadSafe
public interface NativeRasterRenderer extends AnimatingRenderer {

    /**
     * Sets the renderer's product identifier.
     *
     * @param productIdentifier the renderer's product identifier
     */
    void setProductIdentifier(ProductIdentifier productIdentifier);

    /**
     * Sets product info to be used with this renderer. Until product info is set, the tiles may
     * not be displayed.
     *
     * @param productInfo product info to be set
     */
    void setProductInfo(ProductInfo productInfo);

    /**
     * Prepares the provided times' displays and shows them.
     *
     * @param visibleTime the visible time, or null if none exists
     * @param prefetchTime a time in forecast to prefetch, or null if none exists
     */
    void setTimes(@Nullable RequestTime visibleTime, @Nullable RequestTime prefetchTime);

    /**
     * Removes a time. If the renderer is keeping track of any hidden state for this time, it
     * should remove/reset anything related to the time.
     *
     * @param requestTime A time to remove.
     */
    void removeTime(RequestTime requestTime);

    /**
     * @param requestTime A time to check
     * @return whether a time has been loaded.
     */
    boolean isTimeLoaded(RequestTime requestTime);

    /** Sets the listener for the renderer. */
    void setListener(NativeRasterRendererListener listener);

    /** Gets opacity (0-1.0). */
    @FloatRange(from = 0.0, to = 1.0)
    float getOpacity();

    /** Sets opacity (0-1.0). */
    void setOpacity(@FloatRange(from = 0.0, to = 1.0) float opacity);
}
