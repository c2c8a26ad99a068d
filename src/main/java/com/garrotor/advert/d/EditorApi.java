package com.garrotor.advert.d;

/**
 * Writes to a preference store, each value optionally encrypted.
 */
public interface EditorApi {
    EditorApi remove(String key);

    EditorApi putFloat(String key, float value, boolean encrypted);

    EditorApi putInt(String key, int value, boolean encrypted);

    EditorApi putLong(String key, long value, boolean encrypted);

    EditorApi putString(String key, String value, boolean encrypted);

    EditorApi putBoolean(String key, boolean value, boolean encrypted);

    EditorApi clearAll();

    EditorApi applyAsync();

    EditorApi commitNow();
}
