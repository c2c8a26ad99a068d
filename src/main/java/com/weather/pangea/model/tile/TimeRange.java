/*
 * Immutable span of time from start to end with an iteration step, ordered by start, then end,
 * then iteration. The constructor rejects a start after the end, and equals, hashCode and
 * compareTo all use the same three fields, so the ordering agrees with equality.
 */
package com.weather.pangea.model.tile;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import static com.weather.pangea.internal.Preconditions.checkArgument;

@Immutable
public class TimeRange implements Comparable<TimeRange> {

    private final long start;
    private final long end;
    private final long iteration;

    public TimeRange(long start, long end, long iteration) {
        this.start = start;
        this.end = end;
        this.iteration = iteration;
        // Start equal to end is allowed and gives a duration of 0; iteration is not checked.
        checkArgument(start <= end, "rangeStart (%s) cannot be greater than (%s)", start, end);
    }

    /** Start time of the time range */
    public long getStart() {
        return start;
    }

    /** End time of the time range */
    public long getEnd() {
        return end;
    }

    /** Duration of this range */
    public long getDuration() {
        return end - start;
    }

    /** Duration between subsequent time units within this range */
    public long getIteration() {
        return iteration;
    }

    @Override
    public int compareTo(TimeRange other) {
        if (start < other.start) {
            return -1;
        } else if (start > other.start) {
            return 1;
        }

        if (end < other.end) {
            return -1;
        } else if (end > other.end) {
            return 1;
        }

        // Explicit comparisons are used instead of subtraction, which could overflow on large long
        // values.
        return iteration < other.iteration ? -1 :
                iteration == other.iteration ? 0 :
                        1;
    }

    @Override
    public boolean equals (@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TimeRange timeRange = (TimeRange) o;

        if (start != timeRange.start) {
            return false;
        }
        if (end != timeRange.end) {
            return false;
        }
        return iteration == timeRange.iteration;
    }

    @Override
    public int hashCode() {
        // Folds each long's high 32 bits into its low 32 bits and combines the three with the
        // usual multiply-by-31 scheme.
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        result = 31 * result + (int) (iteration ^ (iteration >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // The iteration is printed under the label increment.
        return "TimeRange{" +
                "start=" + start +
                ", end=" + end +
                ", increment=" + iteration +
                '}';
    }
}
