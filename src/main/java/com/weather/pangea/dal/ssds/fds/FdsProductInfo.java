package com.weather.pangea.dal.ssds.fds;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * FDS Implementation of {@link ProductInfo}
 */
@Immutable
class FdsProductInfo implements ProductInfo {

    private final FdsProductMetaData metaData;
    private final List<TimeRange> validTimeRanges;
    private final Map<Long, Long> validTimeIterations;
    private final List<Long> validTimes;

    /**
     * Creates a new FdsProductInfo.
     * @param metaData the product's metadata
     * @param validTimeRanges valid time ranges
     * @param validTimeIterations &lt;time, iteration&gt; pairs for all valid times
     */
    FdsProductInfo(FdsProductMetaData metaData, List<TimeRange> validTimeRanges,
                   Map<Long, Long> validTimeIterations) {

        this.metaData = Preconditions.checkNotNull(metaData, "metaData cannot be null");

        Preconditions.checkNotNull(validTimeRanges, "validTimeRanges cannot be null");
        // The caller's list is copied before being wrapped, so later changes to it cannot reach
        // this immutable object.
        this.validTimeRanges = Collections.unmodifiableList(new ArrayList<>(validTimeRanges));

        Preconditions.checkNotNull(validTimeIterations, "validTimeIterations cannot be null");
        // A TreeMap keeps the times in ascending order, and a time can appear only once.
        this.validTimeIterations = Collections.unmodifiableMap(new TreeMap<>(validTimeIterations));

        // Valid times come from the iteration keys, so every valid time has an iteration and the
        // list is sorted. For example, {300=1, 100=2} gives [100, 300].
        this.validTimes = Collections.unmodifiableList(new ArrayList<>(this.validTimeIterations.keySet()));
    }

    /**
     * {@inheritDoc}
     *
     * Param values are not used.
     */
    @Override
    public List<TimeRange> getValidRanges(Map<String, String> params) {
        // The same unmodifiable list is returned on every call, whatever the params are.
        return validTimeRanges;
    }

    /**
     * {@inheritDoc}
     *
     * Param values are not used.
     */
    @Override
    public List<Long> getValidTimes(Map<String, String> params) {
        return validTimes;
    }

    /**
     * Gets the iteration of the product for the given valid time
     * @param time valid time for which to get the iteration
     * @return null if <code>time</code> is not a valid time, or the corresponding iteration
     */
    @CheckForNull
    Long getIterationForValidTime(long time) {
        // The long is boxed for the lookup. A time that is not a key gives null.
        return validTimeIterations.get(time);
    }

    /**
     * Gets the product's metadata
     */
    @Override
    public FdsProductMetaData getMetaData() {
        return metaData;
    }

    @Override
    public String toString() {
        // The iterations are not printed; only the times derived from them are.
        return FdsProductInfo.class.getSimpleName() +
                "{metaData=" + metaData +
                ", validTimeRanges=" + validTimeRanges +
                ", validTimes=" + validTimes +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to an
        // FdsProductInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FdsProductInfo that = (FdsProductInfo) o;

        if (!metaData.equals(that.metaData)) {
            return false;
        }
        if (!validTimeRanges.equals(that.validTimeRanges)) {
            return false;
        }
        if (!validTimes.equals(that.validTimes)) {
            return false;
        }
        return validTimeIterations.equals(that.validTimeIterations);

    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so equal objects hash the same.
        int result = metaData.hashCode();
        result = 31 * result + validTimeRanges.hashCode();
        result = 31 * result + validTimes.hashCode();
        result = 31 * result + validTimeIterations.hashCode();
        return result;
    }

    @CheckForNull
    @Override
    public Long getLatestRunTime(Map<String, String> paramMap) {
        // Always null; this product info carries no run time.
        return null;
    }
}
