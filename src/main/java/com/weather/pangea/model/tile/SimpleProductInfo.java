/*
 * Immutable ProductInfo holding metadata, a run time, valid times and valid time ranges taken from
 * a ProductInfoBuilder. The query methods ignore their metadata map and always return the stored
 * values, so the answers do not vary per request. Equality and hashing cover all four fields.
 */
package com.weather.pangea.model.tile;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
class SimpleProductInfo implements ProductInfo  {

    private final ProductMetaData metaData;
    @Nullable
    private final Long runTime;
    private final List<Long> validTimes;
    private final List<TimeRange> validTimeRanges;

    /**
     * Keeps whatever the builder's getters return; no copy is made here.
     */
    SimpleProductInfo(ProductInfoBuilder productInfoBuilder) {
        this.metaData = productInfoBuilder.getMetaData();
        this.runTime = productInfoBuilder.getRunTime();
        this.validTimes = productInfoBuilder.getValidTimes();
        this.validTimeRanges = productInfoBuilder.getValidTimeRanges();
    }

    /**
     * The map argument is not used; the same run time, possibly null, comes back for every map.
     */
    @CheckForNull
    @Override
    public Long getLatestRunTime(Map<String, String> metaDataMap) {
        return runTime;
    }

    @Override
    public List<Long> getValidTimes(Map<String, String> metaDataMap) {
        return validTimes;
    }

    @Override
    public ProductMetaData getMetaData() {
        return metaData;
    }

    @Override
    public List<TimeRange> getValidRanges(Map<String, String> metaDataMap) {
        return validTimeRanges;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SimpleProductInfo that = (SimpleProductInfo) o;

        if (!metaData.equals(that.metaData)) {
            return false;
        }
        // The run time is the only nullable field, so it alone needs a null-aware comparison: two
        // nulls match, one null does not.
        if (runTime != null ? !runTime.equals(that.runTime) : that.runTime != null) {
            return false;
        }
        if (!validTimes.equals(that.validTimes)) {
            return false;
        }
        return validTimeRanges.equals(that.validTimeRanges);

    }

    /**
     * Hashes the same four fields that equals compares, with 0 standing in for a null run time, so
     * equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = metaData.hashCode();
        result = 31 * result + (runTime != null ? runTime.hashCode() : 0);
        result = 31 * result + validTimes.hashCode();
        result = 31 * result + validTimeRanges.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SimpleProductInfo{" +
                "metaData=" + metaData +
                ", runTime=" + runTime +
                ", validTimes=" + validTimes +
                ", validTimeRanges=" + validTimeRanges +
                '}';
    }
}
