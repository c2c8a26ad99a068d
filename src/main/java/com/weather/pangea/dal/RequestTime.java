package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.TimeRange;
import com.weather.pangea.util.ObjectUtils;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The time a tile is requested for: a valid time, or a valid time range for products that have ranges (the time
 * is then the start of the range), with the run time of the model the data comes from, if any.
 */
@Immutable
public class RequestTime {
    private final long time;
    @Nullable
    private final Long runTime;
    @Nullable
    private final TimeRange timeRange;

    public RequestTime(long time, @Nullable Long runTime) {
        this.time = time;
        this.runTime = runTime;
        this.timeRange = null;
    }

    public RequestTime(TimeRange timeRange, @Nullable Long runTime) {
        this.timeRange = Preconditions.checkNotNull(timeRange, "timeRange cannot be null");
        this.time = timeRange.getStart();
        this.runTime = runTime;
    }

    public long getTime() {
        return time;
    }

    @CheckForNull
    public Long getRunTime() {
        return runTime;
    }

    @CheckForNull
    public TimeRange getTimeRange() {
        return timeRange;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RequestTime that = (RequestTime) o;
        return time == that.time && ObjectUtils.equalsWithNull(runTime, that.runTime)
                && ObjectUtils.equalsWithNull(timeRange, that.timeRange);
    }

    @Override
    public int hashCode() {
        int result = (int) (time ^ (time >>> 32));
        result = 31 * result + (runTime != null ? runTime.hashCode() : 0);
        return 31 * result + (timeRange != null ? timeRange.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "RequestTime{time=" + time + ", runTime=" + runTime + ", timeRange=" + timeRange + '}';
    }
}
