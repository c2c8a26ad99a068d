package com.weather.pangea.layer;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.internal.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * A ValidTimesFilterer that filters valid times relative to the current system time.
 * The filter starts at the greatest valid time at or before the current time (or the first
 * time if there is none) and keeps up to the provided number of valid times from there.
 * Example: One might want to run this filter on a valid times list with a time of {1, 2, 3}
 * (Integers, can be a variety of units such as seconds or milliseconds). If this class is created
 * with timesToKeep = 2, then it returns {2, 3} if the system time is 2.5, and {3} if the system
 * time is 3 or 3.5.
 */
@Immutable
public class SystemTimeValidTimesFilterer implements ValidTimesFilterer {

    private final int timesToKeep;
    private final ValidTimesFilterer wrappedFilterer;
    private final TimeProvider timeProvider;

    /**
     * Constructor
     * @param timesToKeep the number of valid times to keep relative to the current system time.
     *                    The result list starts with the greatest valid time at or before the current
     *                    system time and contains at most this many valid times in total.
     *                    If the number specified here is too large, this filter will still return
     *                    as many valid times as it can even if fewer than timesToKeep are returned.
     * @param wrappedFilterer the wrapped filter
     * @throws IllegalArgumentException if wrappedFilterer is null or timesToKeep is < 1
     */
    public SystemTimeValidTimesFilterer(int timesToKeep, ValidTimesFilterer wrappedFilterer) {
        // Fields are set before the check, but a failed check still throws, so no instance with
        // timesToKeep below 1 is returned.
        this.timesToKeep = timesToKeep;
        this.wrappedFilterer = Preconditions.checkNotNull(wrappedFilterer, "wrappedFilterer cannot be null");
        this.timeProvider = new TimeProvider();
        Preconditions.checkArgument(timesToKeep >= 1, "timesToKeep must be at least one");
    }

    /**
     * Skips both the null check and the timesToKeep check.
     */
    SystemTimeValidTimesFilterer(TimeProvider timeProvider, int timesToKeep, ValidTimesFilterer wrappedFilterer) {
        this.timeProvider = timeProvider;
        this.timesToKeep = timesToKeep;
        this.wrappedFilterer = wrappedFilterer;
    }

    /**
     * referenceTime only reaches the wrapped filterer. The window is placed by the clock, in
     * milliseconds, so the list must be in milliseconds too.
     */
    @Override
    public List<Long> filterValidTimes(List<Long> unfilteredTimes, long referenceTime) {
        // filter the provided times list with the wrapped filterer
        List<Long> filteredTimes = wrappedFilterer.filterValidTimes(unfilteredTimes, referenceTime);
        // get the index of now in the provided valid times (low index == low value).
        // Get index of greatest time at or before now
        int nowIndex = Collections.binarySearch(filteredTimes, timeProvider.getCurrentTimeMillis());
        // Example: for {1000, 2000, 3000} with now 2500, the search returns -3 and 3 - 2 = 1, so
        // the window starts at 2000. With now 500, the search returns -1 and the index is clamped
        // to 0.
        if (nowIndex < 0) {
            // if now is not found, then binary search will return (-(insertion point) - 1).
            // insertion point will be the first time greater than now.
            // Subtracting an additional 1 gives the last time before now. If there is
            // no time less than now, we use index 0.
            nowIndex = Math.max(0, (-nowIndex) - 2);
        }
        // add the time to keep to nowIndex. If this index is past the end of the filterTimes list,
        // then just use the size of the list.
        int endIndex = Math.min(nowIndex + timesToKeep, filteredTimes.size());
        // A view backed by the wrapped result.
        return filteredTimes.subList(nowIndex, endIndex);
    }
}
