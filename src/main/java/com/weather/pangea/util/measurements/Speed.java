package com.weather.pangea.util.measurements;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A simple class to hold a representation of speed.
 *
 * @deprecated use {@link DistanceUnit} divided by a time unit instead this class.
 */
@Deprecated
@Immutable
public class Speed {

    /**
     * Both values are fixed at construction. The unit not given is converted once.
     */
    private final double kilometersPerHour;
    private final double milesPerHour;

    private Speed(double kilometersPerHour, double milesPerHour){
        this.kilometersPerHour = kilometersPerHour;
        this.milesPerHour = milesPerHour;
    }

    /**
     * Builds a Speed from kilometers per hour units.
     *
     * @param kilometersPerHour the kilometers per hour to use to build a speed.
     * @return a new Speed.
     * @deprecated use {@link DistanceUnit#KILOMETER} instead of this method.
     */
    @Deprecated
    public static Speed fromKilometersPerHour(double kilometersPerHour) {
        // milesPerHour is derived through DistanceUnit.KILOMETER. kilometersPerHour is stored
        // exactly as given.
        double milesPerHour = DistanceUnit.KILOMETER.toMiles(kilometersPerHour);
        return new Speed(kilometersPerHour, milesPerHour);
    }

    /**
     * Builds a Speed from miles per hour units.
     *
     * @param milesPerHour the miles per hour to use to build a speed.
     * @return a new Speed.
     * @deprecated use {@link DistanceUnit#MILE} instead of this method.
     */
    @Deprecated
    public static Speed fromMilesPerHour(double milesPerHour) {
        // kilometersPerHour is derived through DistanceUnit.MILE. milesPerHour is stored exactly
        // as given.
        double kilometersPerHour = DistanceUnit.MILE.toKilometers(milesPerHour);
        return new Speed(kilometersPerHour, milesPerHour);
    }

    /**
     * Get the speed as a value in kilometers per hour.
     *
     * @return value in kilometers per hour.
     */
    @Deprecated
    public double getKilometersPerHour() {
        return kilometersPerHour;
    }

    /**
     * Get the speed as a value in miles per hour.
     *
     * @return value in miles per hour.
     */
    @Deprecated
    public double getMilesPerHour() {
        return milesPerHour;
    }

    /**
     * Checks if the param matches this object.
     *
     * @param o the object to check if this object matches.
     * @return true if the object matches this one.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Speed speed = (Speed) o;

        // Only kilometersPerHour decides equality; milesPerHour is not compared. Double.compare
        // treats NaN as equal to NaN and 0.0 as different from -0.0.
        if (Double.compare(speed.kilometersPerHour, kilometersPerHour) != 0) {
            return false;
        }

        return true;
    }

    /**
     * Gets this objects hash code.
     *
     * @return the hash code for this object.
     */
    @Override
    public int hashCode() {
        // The hash uses only kilometersPerHour, so equal Speeds share a hash code.
        long temp = Double.doubleToLongBits(kilometersPerHour);
        int result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + result;
        return result;
    }

    /**
     * Provides a human readable string representing this object.
     *
     * @return the human readable string.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Speed{");
        sb.append("kilometersPerHour=").append(kilometersPerHour);
        sb.append(", milesPerHour=").append(milesPerHour);
        sb.append('}');
        return sb.toString();
    }
}
