package com.weather.pangea.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Helpers for collections.
 */
@ThreadSafe
public final class CollectionUtils {

    private CollectionUtils() {
        // no instances
    }

    public static int[] toIntArray(List<Integer> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    public static void addIntsToList(List<Integer> list, int... values) {
        for (int value : values) {
            list.add(value);
        }
    }

    /**
     * Returns the values in the order of a binary subdivision: the middle value first, then the middles of each
     * half and so on, so that fetching in this order covers the whole range evenly early.
     */
    public static List<Long> binaryShuffle(List<Long> values) {
        List<Long> result = new ArrayList<>(values.size());
        List<int[]> ranges = new ArrayList<>();
        ranges.add(new int[]{0, values.size()});
        while (!ranges.isEmpty()) {
            List<int[]> next = new ArrayList<>();
            for (int[] range : ranges) {
                if (range[0] < range[1]) {
                    int middle = (range[0] + range[1]) >>> 1;
                    result.add(values.get(middle));
                    next.add(new int[]{range[0], middle});
                    next.add(new int[]{middle + 1, range[1]});
                }
            }
            ranges = next;
        }
        return result;
    }

    /**
     * @param sortedTimes elements sorted by the time they compare to
     * @return the last element whose time is less than or equal to {@code time}, or null
     */
    @CheckForNull
    public static <T extends Comparable<Long>> T getElementLessThanOrEqual(List<T> sortedTimes, long time) {
        int index = indexOfLastNotAfter(sortedTimes, time);
        return index < 0 ? null : sortedTimes.get(index);
    }

    /**
     * @param sortedTimes elements sorted by the time they compare to
     * @return the first element whose time is greater than or equal to {@code time}, or null
     */
    @CheckForNull
    public static <T extends Comparable<Long>> T getElementGreaterThanOrEqual(List<T> sortedTimes, long time) {
        int index = indexOfLastNotAfter(sortedTimes, time);
        if (index >= 0 && sortedTimes.get(index).compareTo(time) == 0) {
            return sortedTimes.get(index);
        }
        return index + 1 < sortedTimes.size() ? sortedTimes.get(index + 1) : null;
    }

    private static int indexOfLastNotAfter(List<? extends Comparable<Long>> sortedTimes, long time) {
        int low = 0;
        int high = sortedTimes.size() - 1;
        int found = -1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            if (sortedTimes.get(middle).compareTo(time) <= 0) {
                found = middle;
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        return found;
    }

    /**
     * Interleaves the lists: the first element of each list, then the second of each and so on.
     */
    public static <T> List<T> interleave(Collection<List<T>> lists) {
        List<T> result = new ArrayList<>();
        List<Iterator<T>> iterators = new ArrayList<>(lists.size());
        for (List<T> list : lists) {
            iterators.add(list.iterator());
        }
        boolean added = true;
        while (added) {
            added = false;
            for (Iterator<T> iterator : iterators) {
                if (iterator.hasNext()) {
                    result.add(iterator.next());
                    added = true;
                }
            }
        }
        return result;
    }
}
