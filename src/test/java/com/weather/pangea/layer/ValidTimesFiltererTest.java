package com.weather.pangea.layer;

import static org.junit.Assert.assertEquals;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * The rules that pick the times a tile layer may show.
 */
public class ValidTimesFiltererTest {
    private static final List<Long> TIMES = Arrays.asList(0L, 10L, 20L, 25L, 30L, 40L, 50L);

    @Test
    public void pastIntervalKeepsTimesNoOlderThanTheMaximumAge() {
        ValidTimesFilterer filterer = new PastIntervalValidTimeFilterer(15, IdentityValidTimeFilterer.getInstance());

        assertEquals(Arrays.asList(25L, 30L, 40L, 50L), filterer.filterValidTimes(TIMES, 40));
    }

    @Test
    public void timeDifferenceThinsTimesOutwardsFromTheReference() {
        ValidTimesFilterer filterer = new TimeDifferenceValidTimeFilterer(10, IdentityValidTimeFilterer.getInstance());

        // 25 is within 10 of 30
        assertEquals(Arrays.asList(0L, 10L, 20L, 30L, 40L, 50L), filterer.filterValidTimes(TIMES, 30));
        // a reference that is not in the list: the first time after it counts too
        assertEquals(Arrays.asList(0L, 10L, 20L, 30L, 40L, 50L), filterer.filterValidTimes(TIMES, -10));
    }

    @Test
    public void systemTimeKeepsTheTimeAtOrBeforeNowAndTheFollowingOnes() {
        TimeProvider now = new TimeProvider() {
            @Override
            public long getCurrentTimeMillis() {
                return 27;
            }
        };
        ValidTimesFilterer filterer = new SystemTimeValidTimesFilterer(now, 3, IdentityValidTimeFilterer.getInstance());

        assertEquals(Arrays.asList(25L, 30L, 40L), filterer.filterValidTimes(TIMES, 0));
    }
}
