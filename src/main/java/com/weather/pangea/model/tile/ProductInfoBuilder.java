package com.weather.pangea.model.tile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.internal.Preconditions.checkState;

/**
 * Builder for instances of {@link ProductInfo}
 */
@NotThreadSafe
public class ProductInfoBuilder {

    @Nullable
    private ProductMetaData metaData;
    @Nullable
    private Long runTime;
    /**
     * Empty defaults let build succeed with only metadata set.
     */
    private List<Long> validTimes = Collections.emptyList();
    private List<TimeRange> validTimeRanges = Collections.emptyList();

    /**
     * Gets the product-metadata that will be used for the {@link ProductInfo}.
     *
     * @return as in summary
     */
    @CheckForNull
    public ProductMetaData getMetaData() {
        return metaData;
    }

    /**
     * Sets the product-metadata.
     *
     * @param metaData the metadata for the product
     * @return this builder instance.
     */
    public ProductInfoBuilder setMetaData(ProductMetaData metaData) {
        this.metaData = checkNotNull(metaData, "metaData cannot be null");
        return this;
    }

    /**
     * Gets the run time that will be used for the {@link ProductInfo}'s latest run time.
     *
     * @return as in summary
     */
    @CheckForNull
    public Long getRunTime() {
        return runTime;
    }

    /**
     * Sets the product's run time.
     *
     * @param runTime the product's run time
     * @return this builder instance
     */
    public ProductInfoBuilder setRunTime(@Nullable Long runTime) {
        // Null is allowed and is kept as the latest run time, which ProductInfo treats as no known
        // data.
        this.runTime = runTime;
        return this;
    }

    /**
     * Gets the valid-times that will be used for the {@link ProductInfo}'s valid times.
     *
     * @return as in summary
     */
    public List<Long> getValidTimes() {
        return validTimes;
    }

    /**
     * Sets the product's valid times.
     *
     * @param validTimes the valid times, as epoch-ms
     * @return this builder instance
     */
    public ProductInfoBuilder setValidTimes(List<Long> validTimes) {
        // The list is copied and then sorted ascending, so the caller's list is left untouched.
        // For example, [300, 100, 200] is stored as [100, 200, 300]. A null element makes the sort
        // throw.
        this.validTimes = copyAndSort(validTimes);
        return this;
    }

    /**
     * Gets the valid-time-ranges that will be used for the {@link ProductInfo}'s valid time ranges.
     *
     * @return as in summary
     */
    public List<TimeRange> getValidTimeRanges() {
        return validTimeRanges;
    }

    /**
     * Sets the product's valid time ranges.
     *
     * @param validTimeRanges the valid time ranges, as epoch-ms
     * @return this builder instance
     */
    public ProductInfoBuilder setValidTimeRanges(List<TimeRange> validTimeRanges) {
        // The order comes from TimeRange's own compareTo. The caller's list is not modified.
        this.validTimeRanges = copyAndSort(validTimeRanges);
        return this;
    }

    /**
     * Builds the {@link ProductInfo} from the values set in this builder. Any attempt to build from a builder that
     * doesn't have at least the {@code metaData} set will result in an exception.
     *
     * @return the built {@code ProductInfo}
     */
    public ProductInfo build() {
        // Metadata is the only required value. The run time and lists may stay at their defaults.
        checkState(metaData != null, "cannot build productInfo without a metaData");
        return new SimpleProductInfo(ProductInfoBuilder.this);
    }

    private <Type extends Comparable<Type>> List<Type> copyAndSort(List<Type> input) {
        ArrayList<Type> output = new ArrayList<>(input);
        Collections.sort(output);
        return output;
    }
}
