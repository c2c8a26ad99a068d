package com.weather.pangea.util.measurements;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A simple class to hold a representation of pressure.
 *
 * @deprecated pressure classes should be similar to the @see com.weather.pangea.util.measurements.DistanceUnit class.
 */
@Deprecated
@Immutable
public class Pressure {

    /**
     * Both units are fixed at construction. The unit not passed in is derived once, so the getters
     * never convert.
     */
    private final double millibars;
    private final double psi;

    private Pressure(double millibars, double psi){
        this.millibars = millibars;
        this.psi = psi;
    }

    /**
     * Builds a Pressure from millibars units.
     *
     * @param millibars the millibar to use to build a pressure.
     * @return a new Pressure.
     * @deprecated pressure classes should be similar to the @see com.weather.pangea.util.measurements.DistanceUnit class.
     */
    @Deprecated
    public static Pressure fromMillibars(double millibars) {
        // psi is derived through Millibar.toPsi; 1013.25 mbar stores about 14.696 psi.
        double psi = Millibar.toPsi(millibars);
        return new Pressure(millibars, psi);
    }

    /**
     * Builds a Pressure from psi units.
     *
     * @param psi the psi to use to build a pressure.
     * @return a new Pressure.
     * @deprecated pressure classes should be similar to the @see com.weather.pangea.util.measurements.DistanceUnit class.
     */
    @Deprecated
    public static Pressure fromPsi(double psi) {
        // psi is kept exactly as given, and millibars is computed from it.
        double millibars = Psi.toMillibars(psi);
        return new Pressure(millibars, psi);
    }

    /**
     * Get the pressure as a value in millibars.
     *
     * @return value in millibars.
     * @deprecated pressure classes should be similar to the @see com.weather.pangea.util.measurements.DistanceUnit class.
     */
    @Deprecated
    public double getMillibars() {
        return millibars;
    }

    /**
     * Get the pressure as a value in psi.
     *
     * @return value in psi.
     * @deprecated pressure classes should be similar to the @see com.weather.pangea.util.measurements.DistanceUnit class.
     */
    @Deprecated
    public double getPsi() {
        return psi;
    }

    /**
     * Gets this objects hash code.
     *
     * @return the hash code for this object.
     * @deprecated pressure classes should be similar to the @see com.weather.pangea.util.measurements.DistanceUnit class.
     */
    @Deprecated
    @Override public int hashCode() {
        // Hashes millibars only, matching equals, so equal Pressures share a hash code.
        long temp = Double.doubleToLongBits(millibars);
        int result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + result;
        return result;
    }

    /**
     * Checks if the param matches this object.
     *
     * @param o the object to check if this object matches.
     * @return true if the object matches this one.
     * @deprecated pressure classes should be similar to the @see com.weather.pangea.util.measurements.DistanceUnit class.
     */
    @Deprecated
    @Override public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Pressure pressure = (Pressure) o;

        // Only millibars decides equality; psi is not compared. Double.compare treats NaN as equal
        // to NaN and 0.0 as different from -0.0.
        if (Double.compare(pressure.millibars, millibars) != 0) {
            return false;
        }

        return true;
    }

    /**
     * Provides a human readable string representing this object.
     *
     * @return the human readable string.
     * @deprecated pressure classes should be similar to the @see com.weather.pangea.util.measurements.DistanceUnit class.
     */
    @Deprecated
    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("Pressure{");
        sb.append("millibars=").append(millibars);
        sb.append(", psi=").append(psi);
        sb.append('}');
        return sb.toString();
    }
}
