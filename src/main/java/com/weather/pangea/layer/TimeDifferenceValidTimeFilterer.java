package com.weather.pangea.layer;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Decorator for valid time lists that accepts elements from a given valid time list and ensures
 * that adjacent elements are at least the defined amount of time (time between valid
 * times) apart. This filter should be used to coerce lists that are mostly evenly spaced but have some
 * elements which violate the given spacing.
 */
@Immutable
public class TimeDifferenceValidTimeFilterer implements ValidTimesFilterer {

    private final long timeBetweenValidTimes;
    private final ValidTimesFilterer wrappedFilterer;

    /**
     * Constructor
     *
     * @param timeBetweenValidTimes the min time difference between two adjacent valid times. Typically
     *                     in milliseconds, but any unit can be used.
     * @param wrappedFilterer the wrapped filterer
     * @throws IllegalArgumentException if wrappedFilterer is null
     */
    public TimeDifferenceValidTimeFilterer(long timeBetweenValidTimes, ValidTimesFilterer wrappedFilterer) {
        // Zero or a negative spacing keeps every time, because the comparisons below are
        // inclusive.
        this.timeBetweenValidTimes = timeBetweenValidTimes;
        this.wrappedFilterer = Preconditions.checkNotNull(wrappedFilterer, "wrappedFilterer cannot be null");
    }

    /**
     * Keeps the reference time if it is in the list, then walks outward from it in both
     * directions, keeping only the times that are at least timeBetweenValidTimes away from
     * the previously kept time (starting from the reference time).
     *
     * @param unfilteredTimes the array to filter. This array must be sorted in ascending order
     * @param referenceTime the reference time to filter relative to
     * @return the filtered array
     */
    @Override
    public List<Long> filterValidTimes(List<Long> unfilteredTimes, long referenceTime) {
        // use the wrapped filterer to coerce the time into correct parameters
        List<Long> filteredTimes = wrappedFilterer.filterValidTimes(unfilteredTimes, referenceTime);

        // initialize a new array to hold the filtered sequence
        List<Long> mutatedArray = new ArrayList<>(filteredTimes.size());

        // index of referenceTime
        int referenceTimeOffset = Collections.binarySearch(filteredTimes, referenceTime);
        if (referenceTimeOffset < 0) {
            referenceTimeOffset = -referenceTimeOffset - 1;
        }

        // walking down from referenceTime, a time is kept only if it is less than or equal to
        // decreasingTimeThreshold; walking up, only if it is greater than or equal to
        // incrementingTimeThreshold. Each kept time moves the threshold further out.
        long decreasingTimeThreshold = referenceTime - timeBetweenValidTimes;
        for (int i = referenceTimeOffset - 1; i >= 0; i--) {
            long currentValidTime = filteredTimes.get(i);
            if (currentValidTime <= decreasingTimeThreshold) {
                // Inserting at the front while walking down keeps the result ascending.
                mutatedArray.add(0, currentValidTime);
                decreasingTimeThreshold = currentValidTime - timeBetweenValidTimes;
            }
        }

        // keep the reference time itself if it is in the list
        int incrementingStartIndex = referenceTimeOffset;
        // Bounds check needed because the insertion point can equal size. The Long is unboxed
        // against the primitive, so == compares values.
        if (referenceTimeOffset < filteredTimes.size() && filteredTimes.get(referenceTimeOffset) == referenceTime) {
            mutatedArray.add(referenceTime);
            incrementingStartIndex++;
        }

        // Measured from referenceTime even when it is absent, so times closer than the spacing to
        // an absent reference are also dropped.
        long incrementingTimeThreshold = referenceTime + timeBetweenValidTimes;
        // Starts past the reference entry so it is not added twice.
        for (int i = incrementingStartIndex; i < filteredTimes.size(); i++) {
            long currentValidTime = filteredTimes.get(i);
            if (currentValidTime >= incrementingTimeThreshold) {
                mutatedArray.add(currentValidTime);
                incrementingTimeThreshold = currentValidTime + timeBetweenValidTimes;
            }
        }

        // A new list, unlike the views returned by the other filterers.
        return mutatedArray;
    }

    @Override
    public String toString() {
        return "TimeDifferenceValidTimeFilterer{"
                + "timeBetweenValidTimes=" + timeBetweenValidTimes
                + ", wrappedFilterer=" + wrappedFilterer
                + '}';
    }
}
