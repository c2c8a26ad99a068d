package com.weather.pangea.util;

import java.util.Iterator;
import java.util.NavigableSet;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Iterators over the values of a navigable set that lie on one side of a value, nearest first.
 */
@ThreadSafe
public final class NavigableSetIterator {

    private NavigableSetIterator() {
        // no instances
    }

    /**
     * @return the values lower than or equal to {@code value}, from the nearest to the lowest
     */
    public static Iterator<Long> forLowerValues(NavigableSet<Long> set, long value) {
        return set.headSet(value, true).descendingIterator();
    }

    /**
     * @return the values higher than or equal to {@code value}, from the nearest to the highest
     */
    public static Iterator<Long> forHigherValues(NavigableSet<Long> set, long value) {
        return set.tailSet(value, true).iterator();
    }
}
