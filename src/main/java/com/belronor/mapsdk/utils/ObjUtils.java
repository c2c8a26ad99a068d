package com.belronor.mapsdk.utils;

import java.util.Objects;

/**
 * Null-safe equality and hash codes of objects.
 */
public final class ObjUtils {

    private ObjUtils() {
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hashCode(Object o) {
        return Objects.hashCode(o);
    }
}
