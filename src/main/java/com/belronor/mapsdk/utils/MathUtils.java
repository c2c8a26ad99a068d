package com.belronor.mapsdk.utils;

public final class MathUtils {

    private MathUtils() {
    }

    /**
     * A range of whole numbers.
     */
    public static final class IntRange {
        private final int mMin;
        private final int mMax;

        IntRange(int min, int max) {
            mMin = min;
            mMax = max;
        }

        /**
         * @return the value, or the nearer end of the range if it lies outside
         */
        public int clamp(int value) {
            return Math.max(mMin, Math.min(mMax, value));
        }
    }

    public static IntRange Range(int min, int max) {
        return new IntRange(min, max);
    }
}
