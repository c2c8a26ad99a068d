package com.weather.pangea.layer;

import com.weather.pangea.internal.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * A decorator that removes valid times that are far in the past relative to the supplied reference.
 */
@Immutable
public class PastIntervalValidTimeFilterer implements ValidTimesFilterer {

    private final long maximumAge;
    private final ValidTimesFilterer wrappedFilterer;

    /**
     * Constructor for PastIntervalValidTimeFilterer.
     *
     * @param maximumAge the maximumAge can be explained by statement
     *                   referenceValidTime - maximumAge. The filter will exclude elements from
     *                   the unfiltered list that are less than this cutoff. Thus this filter will
     *                   return valid times that are greater than or equal to this cutoff.
     * @param wrappedFilterer the wrapped filter
     * @throws IllegalArgumentException if the wrappedFilterer is null
     */
    public PastIntervalValidTimeFilterer(long maximumAge, ValidTimesFilterer wrappedFilterer) {
        this.maximumAge = maximumAge;
        this.wrappedFilterer = Preconditions.checkNotNull(wrappedFilterer, "wrappedFilterer cannot be null");
    }

    /**
     * Generates a list of valid times that are not too far in the past (not more than the defined
     * maximumAge) from the provided reference time
     *
     * @param unfilteredTimes the list to filter. This array must be sorted in ascending order
     * @param referenceTime the reference time. Valid times are filtered relative to this
     * @return filtered list
     */
    @Override
    public List<Long> filterValidTimes(List<Long> unfilteredTimes, long referenceTime) {
        // Cutoff is inclusive. Example: reference 100, maximumAge 20 gives 80, so {70, 80, 90}
        // becomes {80, 90}. With maximumAge 0, only the reference and later times remain.
        long minimumAgeTime = referenceTime - this.maximumAge;
        // Collections.binarySearch needs this result in ascending order.
        List<Long> filteredTimes = wrappedFilterer.filterValidTimes(unfilteredTimes, referenceTime);

        // use binary search to cut the list down to just elements greater than or equal to minimumAgeTime
        int index = Collections.binarySearch(filteredTimes, minimumAgeTime);
        // A found index is kept as is, since the cutoff itself is kept. For 85 in {70, 80, 90},
        // the search returns -3, so the index is 2 and only {90} is kept.
        if (index < 0) {
            // if index is not found, then binary search will return (-(insertion point) - 1)
            index = (-index) - 1;
        }

        // A view over the wrapped result, not a copy. When every time is older than the cutoff,
        // the index equals size and the view is empty.
        return filteredTimes.subList(index, filteredTimes.size());
    }

    @Override
    public String toString() {
        return "PastIntervalValidTimeFilterer{"
                + "maximumAge=" + maximumAge
                + ", wrappedFilterer=" + wrappedFilterer
                + '}';
    }
}
