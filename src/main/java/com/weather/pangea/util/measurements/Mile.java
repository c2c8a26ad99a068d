package com.weather.pangea.util.measurements;

/**
 * A class to manage conversions to and from Miles.
 *
 * @deprecated Use {@link com.weather.pangea.util.measurements.DistanceUnit} instead of this
 *             class.
 */
@Deprecated
public final class Mile {

    private Mile() {
    }

    /**
     * Converts Miles to Kilometers.
     *
     * @param miles the amount of Miles to convert.
     * @return the value in Kilometers.
     * @deprecated Use {@link com.weather.pangea.util.measurements.DistanceUnit#MILE} instead
     *             of this method.
     */
    @Deprecated
    public static double toKilometers(double miles) {
        // One mile is exactly 1.609344 km, so 10 mi gives 16.09344 km.
        return miles * 1.609344;
    }

    /**
     * Converts Miles to NauticalMile.
     *
     * @param miles the amount of Miles to convert.
     * @return the value in NauticalMile.
     * @deprecated Use {@link com.weather.pangea.util.measurements.DistanceUnit#MILE} instead
     *             of this method.
     */
    @Deprecated
    public static double toNauticalMile(double miles) {
        // One nautical mile is about 1.150779 mi, so 10 mi gives about 8.6898 nmi.
        return miles / 1.150779;
    }
}
