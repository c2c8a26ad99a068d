package com.weather.pangea.layer.tile.radar;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Holds information about times used in advection rendering, including current time and neighboring
 * times.
 * <p>
 *     The method {@link #getExactTime()} is the exact time we want advection to display.
 * </p>
 * <p>
 *     We look for a data time around the exact time, and assign a beforeTime and nextTime.
 *     The latter is only assigned if we didn't find the data for the exact time.
 * </p>
 */
@Immutable
class AdvectionTime {
    /**
     * Each field uses -1 to mean "not assigned".
     */
    private final long beforeTime;
    private final long exactTime;
    private final long nextTime;

    AdvectionTime(final long beforeTime, final long exactTime, final long nextTime) {
        this.beforeTime = beforeTime;
        this.exactTime = exactTime;
        this.nextTime = nextTime;
    }

    public long getBeforeTime() {
        return beforeTime;
    }

    public long getExactTime() {
        return exactTime;
    }

    /**
     * Only assigned when the exact time we found is not available. If that's the case,
     * {@link #getBeforeTime()} should be < {@link #getExactTime()}, and {@link #getExactTime()}
     * < {@link #getNextTime()}.
     */
    public long getNextTime() {
        return nextTime;
    }

    /**
     * @return {@code true} if an exact time is assigned (not -1), {@code false} otherwise.
     */
    public boolean hasSomethingToShow() {
        return exactTime != -1;
    }

    /**
     * Use this to get the times which have been calculated for this particular frame.
     *
     * @return A list of the assigned before and next times.
     */
    public List<Long> getTimesInRendering() {
        // The exact time itself is never in this list, only the assigned neighbors.
        final List<Long> times = new ArrayList<>(2);
        if (beforeTime != -1) {
            times.add(beforeTime);
        }
        if (nextTime != -1) {
            times.add(nextTime);
        }
        return times;
    }

    /**
     * Is the given {@code timeToTest} closer to the exact time than the currently assigned times?
     * If nothing is assigned, {@code true} will be returned.
     *
     * @param timeToTest             the time to test
     * @return true if the timeToTest is closer than the assigned times, false otherwise
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted") // Due to the return at the beginning of the method.
    boolean isTimeCloser(final long timeToTest) {
        if (!hasSomethingToShow()) {
            return true;
        }
        // The before time is the exact time, so no other time can be closer.
        if (beforeTime == exactTime) {
            return false;
        }
        if (nextTime == -1) {
            // With one neighbor, any time past it toward the exact time counts as closer, even one
            // beyond the exact time. Example: before 9, exact 10: 11 gives true.
            if (beforeTime < exactTime) {
                return timeToTest > beforeTime;
            } else {
                return timeToTest < beforeTime;
            }
        } else {
            // The time must fall in (before, exact] or [exact, next). Example: 9, 10, 14: 12 gives
            // true, 14 gives false.
            return (timeToTest > beforeTime && timeToTest <= exactTime) ||
                   (timeToTest < nextTime && timeToTest >= exactTime);
        }
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AdvectionTime that = (AdvectionTime) o;

        // This is safe. We know beforeTime, exactTime and nextTime are declared final in the
        // class.
        if (beforeTime != that.beforeTime) {
            return false;
        }
        if (exactTime != that.exactTime) {
            return false;
        }
        return nextTime == that.nextTime;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int the same way Long.hashCode does, then combined with 31.
        int result = (int) (beforeTime ^ (beforeTime >>> 32));
        result = 31 * result + (int) (exactTime ^ (exactTime >>> 32));
        result = 31 * result + (int) (nextTime ^ (nextTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "AdvectionTime{" +
               "beforeTime=" + beforeTime +
               ", exactTime=" + exactTime +
               ", nextTime=" + nextTime +
               '}';
    }
}
