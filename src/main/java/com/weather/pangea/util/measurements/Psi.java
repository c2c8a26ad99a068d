package com.weather.pangea.util.measurements;

/**
 * A class to manage conversions from pounds per square inch.
 *
 * @deprecated pressure classes should be similar to the {@link DistanceUnit} class.
 */
@Deprecated
public final class Psi {

    private Psi() {
    }

    /**
     * Converts psi to millibars.
     *
     * @param psi the amount of psi to convert.
     * @return the value in millibars.
     */
    @Deprecated
    public static double toMillibars(double psi) {
        return psi * 68.947573;
    }
}
