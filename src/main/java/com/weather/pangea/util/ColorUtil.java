package com.weather.pangea.util;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Helpers for building color channel values.
 */
@ThreadSafe
public final class ColorUtil {
    private static final int MAX_CHANNEL = 255;

    private ColorUtil() {
        // no instances
    }

    /**
     * Maps {@code value} from the range starting at {@code minimum} and spanning {@code range} onto a color
     * channel value from 0 to 255, clamping values outside the range.
     */
    public static int normalizeValue(float value, float minimum, float range) {
        if (range == 0f) {
            return 0;
        }
        int normalized = Math.round((value - minimum) / range * MAX_CHANNEL);
        return Math.max(0, Math.min(MAX_CHANNEL, normalized));
    }
}
