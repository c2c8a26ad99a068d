/*
 * Interpolation modes with fixed integer values that can be converted back from ints.
 */
package com.weather.pangea.graphics;

public enum InterpolationKind {
    NEAREST(0), LINEAR(1), CUBIC(2);

    public final int value;

    InterpolationKind(int value){
        this.value = value;
    }

    public static InterpolationKind withValue(int value) {
        for(InterpolationKind kind : values()) {
            if (kind.value == value) {
                return kind;
            }
        }
        // Unknown values, e.g. 5 or -1, fall back to NEAREST instead of throwing.
        return NEAREST; // default to nearest
    }
}
