package com.weather.pangea.util.measurements;

/**
 * A class to manage conversions from Millibars.
 *
 * @deprecated
 */
@Deprecated
public final class Millibar {

    private Millibar() {
    }

    /**
     * Converts millibars into pounds per square inch.
     *
     * @param millibars the value to convert.
     * @return the value in pounds per square inch.
     * @deprecated
     */
    @Deprecated
    public static double toPsi(double millibars) {
        // One psi is about 68.947573 mbar, so 1013.25 mbar gives about 14.696 psi.
        return millibars / 68.947573;
    }
}
