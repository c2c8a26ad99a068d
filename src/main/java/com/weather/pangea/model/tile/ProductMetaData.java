package com.weather.pangea.model.tile;

import com.weather.pangea.geom.LatLngBounds;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * Information about a product.
 */
@Immutable
public interface ProductMetaData {
    /**
     * Sentinel for getValidBackward and getValidForward. Compare against this constant instead of
     * treating -1 as a negative duration in milliseconds.
     */
    long INFINITE_VALIDITY = -1;

    /**
     * Gets the refresh time in milliseconds.
     *
     * @return as in summary
     */
    long getRefreshTimeMs();

    /**
     * Gets the minimum level of detail available for this product.
     *
     * @return as in summary
     */
    int getMinimumLevelOfDetail();

    /**
     * Gets the maximum level of detail available for this product.
     *
     * @return as in summary
     */
    int getMaximumLevelOfDetail();

    /**
     * Gets the pyramid of this product.
     *
     * @return as in summary
     */
    List<Integer> getPyramid();

    /**
     * Gets the tile height in pixels.
     *
     * @return as in summary
     */
    int getTileHeight();

    /**
     * Gets the tile width in pixels.
     *
     * @return as in summary
     */
    int getTileWidth();

    /**
     * Gets the geographic bounds of this product.
     *
     * @return as in summary
     */
    LatLngBounds getCoverageBounds();

    /**
     * Gets the data URL template.
     *
     * @return as in summary
     */
    String getDataUrl();

    /**
     * Gets the coverage URL.
     *
     * @return as in summary. May be null.
     */
    @CheckForNull
    String getCoverageUrl();

    /**
     * Gets the details URL.
     *
     * @return as in summary. May be null.
     */
    @CheckForNull
    String getDetailsUrl();

    /**
     * Gets the number of milliseconds back in time that this product is valid for. A value of {@code INFINITE_VALIDITY}
     * is treated as infinite validity.
     *
     * @return as in summary
     */
    long getValidBackward();

    /**
     * Gets the number of milliseconds forward in time that this product is valid for. A value of
     * {@code INFINITE_VALIDITY} is treated as infinite validity.
     *
     * @return as in summary
     */
    long getValidForward();
}
