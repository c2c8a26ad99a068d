package com.weather.pangea.util;

import java.util.Iterator;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Lets an iterator be used once in a for-each loop.
 */
@NotThreadSafe
public class IteratorIterable<T> implements Iterable<T> {
    private final Iterator<T> iterator;

    public IteratorIterable(Iterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public Iterator<T> iterator() {
        return iterator;
    }
}
