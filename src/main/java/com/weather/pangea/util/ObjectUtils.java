package com.weather.pangea.util;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Helpers for objects that may be null.
 */
@ThreadSafe
public final class ObjectUtils {

    private ObjectUtils() {
        // no instances
    }

    /**
     * @return true if both are null or {@code first.equals(second)}
     */
    public static boolean equalsWithNull(@Nullable Object first, @Nullable Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * @return {@code first} if it is not null, otherwise {@code second}
     */
    @CheckForNull
    public static <T> T findFirstNonNull(@Nullable T first, @Nullable T second) {
        return first != null ? first : second;
    }
}
