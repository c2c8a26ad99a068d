package com.weather.pangea.internal;

import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Static checks on arguments and state. A message may hold {@code %s} or {@code %d} placeholders that are
 * filled with the given arguments only when the check fails.
 */
@ThreadSafe
public final class Preconditions {

    private Preconditions() {
        // no instances
    }

    public static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(@Nullable T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression, String message, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(format(message, args));
        }
    }

    public static void checkState(boolean expression, String message, Object... args) {
        if (!expression) {
            throw new IllegalStateException(format(message, args));
        }
    }

    static String format(@CheckForNull String message, Object... args) {
        String text = String.valueOf(message);
        return args.length == 0 ? text : String.format(Locale.US, text, args);
    }
}
