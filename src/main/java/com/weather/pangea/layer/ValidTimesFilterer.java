package com.weather.pangea.layer;

import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Interface defining a method for taking a list of available valid times and returning list of
 * filtered times to use
 */
@ThreadSafe
public interface ValidTimesFilterer {

    /**
     * given the supplied list of times: 1) Use the reference time to determine a list of times to
     * use 2) return the list
     *
     * @param unfilteredTimes the list to filter. This array must be sorted in ascending order
     * @param referenceTime the reference time. Valid times are filtered relative to this
     * @return filtered list
     */
    List<Long> filterValidTimes(List<Long> unfilteredTimes, long referenceTime);
}
