package com.weather.pangea.util.measurements;

/**
 * A class to manage conversions to and from Kilometers.
 *
 * @deprecated Use {@link com.weather.pangea.util.measurements.DistanceUnit} instead of this
 *             class.
 */
@Deprecated
public final class Kilometer {

    private Kilometer() {
    }

    /**
     * Converts Kilometers to Miles.
     *
     * @param kilometers the amount of Kilometers to convert.
     * @return the value in Miles.
     * @deprecated Use {@link com.weather.pangea.util.measurements.DistanceUnit#KILOMETER} instead
     *             of this method.
     */
    @Deprecated
    public static double toMiles(double kilometers) {
        // One mile is exactly 1.609344 km, so 10 km gives about 6.2137 mi.
        return kilometers / 1.609344;
    }

    /**
     * Converts Kilometers to Nautical Miles.
     *
     * @param kilometers the amount of Kilometers to convert.
     * @return the value in Nautical Miles.
     * @deprecated Use {@link com.weather.pangea.util.measurements.DistanceUnit#KILOMETER} instead
     *             of this method.
     */
    @Deprecated
    public static double toNauticalMiles(double kilometers) {
        // One nautical mile is exactly 1.852 km, so 10 km gives about 5.3996 nmi.
        return kilometers / 1.852;
    }
}
