package com.weather.pangea.render.raster;

import android.support.annotation.FloatRange;

import com.weather.pangea.annotations.Beta;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductInfo;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Displays representation of data for a given {@link RequestTime}.
 */
@Beta
@NotThreadSafe
public interface TimeRasterDisplay {

    /**
     * Sets {@link ProductInfo} associated with this display.
     *
     *  @param productInfo product info to be set
     */
    void setProductInfo(ProductInfo productInfo);

    /** Sets bounds to be displayed. */
    void setBounds(ScreenBounds bounds);

    /** Shows the display. */
    void show();

    /** Hides the display. */
    void hide();

    /** Prefetches data for the display. */
    void prefetch();

    /**
     * @return true if all the data has been loaded for this display
     */
    boolean isLoaded();

    /**
     * Destroys the display. This can be used to free any resources held by the display.
     */
    void destroy();

    /** Sets opacity. */
    void setOpacity(@FloatRange(from = 0.0, to = 1.0) float opacity);
}
