package com.weather.pangea.model.tile;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * Contains information about a product, such as its meta-data and the valid times it has data for.
 */
@Immutable
public interface ProductInfo {

    /**
     * Gets the meta-data for this product.
     *
     * @return the {@link ProductMetaData} for this product
     */
    ProductMetaData getMetaData();

    /**
     * Gets the latest run time that this product has data for.
     *
     * @param extraDimensions any extra dimensions to uniquely identify the product
     * @return the epoch-ms for the latest run time. Will be null if the product has no known data.
     */
    @CheckForNull
    Long getLatestRunTime(Map<String, String> extraDimensions);

    /**
     * Gets the valid times that this product has data for.
     *
     * @param extraDimensions any extra dimensions to uniquely identify the product
     * @return the epoch-ms for the valid-times of the product. Will be empty if the product has no known data.
     */
    List<Long> getValidTimes(Map<String, String> extraDimensions);

    /**
     * Gets the valid time ranges that this product has data for.
     *
     * @param extraDimensions any extra dimensions to uniquely identify the product
     * @return the epoch-ms for the valid-time ranges of the product. Will be empty if the product has no known data.
     */
    List<TimeRange> getValidRanges(Map<String, String> extraDimensions);
}
