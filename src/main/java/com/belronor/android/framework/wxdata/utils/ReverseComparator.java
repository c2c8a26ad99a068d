package com.belronor.android.framework.wxdata.utils;

import java.util.Comparator;

/**
 * Orders comparable objects from the greatest to the least.
 */
public class ReverseComparator<T extends Comparable<T>> implements Comparator<T> {

    public int compare(T first, T second) {
        return second.compareTo(first);
    }
}
