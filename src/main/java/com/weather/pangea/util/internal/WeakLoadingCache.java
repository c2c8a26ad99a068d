package com.weather.pangea.util.internal;

import android.support.annotation.RestrictTo;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Loads a value for a key once and keeps it while the key is in use elsewhere. Resetting disposes of every value.
 */
@NotThreadSafe
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class WeakLoadingCache<K, V> {
    private final Map<K, V> values = new WeakHashMap<>();

    protected abstract V loadData(@Nonnull K key);

    protected abstract void dispose(V value);

    /**
     * @return the key and its value, loaded now if it was not kept
     */
    public Pair<K, V> getOrLoad(K key) {
        V value = values.get(key);
        if (value == null) {
            value = loadData(key);
            values.put(key, value);
        }
        return new Pair<>(key, value);
    }

    public void reset() {
        for (V value : new ArrayList<>(values.values())) {
            dispose(value);
        }
        values.clear();
    }

    public void destroy() {
        reset();
    }
}
