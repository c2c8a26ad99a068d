/*
 * Passes the valid times through unchanged and ignores the run; it holds no state, so a single
 * shared instance serves every caller.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.layer.ValidTimesFilterer;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public class IdentityValidTimeFilterer implements ValidTimesFilterer {

    private static final IdentityValidTimeFilterer INSTANCE = new IdentityValidTimeFilterer();

    private IdentityValidTimeFilterer() {}

    public static IdentityValidTimeFilterer getInstance() {
        return INSTANCE;
    }

    @Override
    public List<Long> filterValidTimes(List<Long> overallValidTimes, long run) {
        // Returns the same list object, not a copy.
        return overallValidTimes;
    }
}
