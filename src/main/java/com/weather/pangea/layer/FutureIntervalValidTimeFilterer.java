package com.weather.pangea.layer;

import com.weather.pangea.internal.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * A decorator that removes valid times that are too far in the future from the supplied reference.
 */
@Immutable
public class FutureIntervalValidTimeFilterer implements ValidTimesFilterer {
    private final long maximumPredictionInterval;
    private final ValidTimesFilterer wrappedFilterer;

    /**
     * Constructor for FutureIntervalValidTimeFilterer.
     *
     * @param maximumPredictionInterval
     *             the maximumPredictionInterval can be explained by statement
     *             referenceValidTime + maximumPredictionInterval. This statement
     *             will give the biggest time that can generate future valid times
     * @param wrappedFilterer the wrapped filter
     * @throws IllegalArgumentException if the wrappedFilterer is null
     */
    public FutureIntervalValidTimeFilterer(long maximumPredictionInterval, ValidTimesFilterer wrappedFilterer) {
        this.maximumPredictionInterval = maximumPredictionInterval;
        this.wrappedFilterer = Preconditions.checkNotNull(wrappedFilterer, "wrappedFilterer cannot be null");
    }

    /**
     * Generate a list of valid times that are not too far in the future (not more than the defined
     * maximumPredictionInterval) from the provided reference time.
     *
     * @param unfilteredTimes the list to filter. This array must be sorted in ascending order
     * @param referenceTime   the reference time. Valid times are filtered relative to this
     * @return a filtered list
     */
    @Override
    public List<Long> filterValidTimes(List<Long> unfilteredTimes, long referenceTime) {
        // Cutoff is inclusive. Example: reference 100, interval 30 gives 130, so {100, 120, 130,
        // 140} becomes {100, 120, 130}. A negative interval puts the cutoff before the reference.
        long maximumPredictionTime = referenceTime + maximumPredictionInterval;
        // Collections.binarySearch needs the wrapped result in ascending order; an unsorted list
        // gives an undefined index.
        List<Long> filteredTimes = wrappedFilterer.filterValidTimes(unfilteredTimes, referenceTime);
        // use binary search to cut the list down to elements that are less than or equal to maximumPredictionTime
        int index = Collections.binarySearch(filteredTimes, maximumPredictionTime);
        // Insertion point is the count of elements below the cutoff. For a cutoff of 125 in {100,
        // 120, 130}, the search returns -3 and the index becomes 2, keeping {100, 120}.
        if (index < 0) {
            // if index is not found, then binary search will return (-(insertion point) - 1)
            index = (-index) - 1;
        } else {
            // if it could be found at the given index, then we still want to include the index
            index += 1;
        }
        // subList is a view backed by the wrapped filterer's list, not a copy. An empty list
        // yields an empty view.
        return filteredTimes.subList(0, index);
    }

    @Override
    public String toString() {
        return "FutureIntervalValidTimeFilterer{"
                + "maximumPredictionInterval=" + maximumPredictionInterval
                + ", wrappedFilterer=" + wrappedFilterer
                + '}';
    }
}
