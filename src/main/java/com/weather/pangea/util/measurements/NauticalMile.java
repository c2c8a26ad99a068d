package com.weather.pangea.util.measurements;

/**
 * A class to manage conversions to and from Nautical Miles.
 *
 * @deprecated Use {@link com.weather.pangea.util.measurements.DistanceUnit#NAUTICAL_MILE} instead of this
 *             class.
 */
@Deprecated
public final class NauticalMile {
    /**
     * These are the same factors that Kilometer and Mile divide by: 1.852 km and about 1.150779 mi
     * per nautical mile.
     */
    private static final double KILOMETERS_PER_NAUTICAL_MILE = 1.852;
    private static final double MILES_PER_NAUTICAL_MILE = 1.150779;

    private NauticalMile() {
    }

    /**
     * Converts to Kilometers.
     *
     * @param nauticalMiles the amount of Nautical Miles to convert.
     * @return the value in Kilometers.
     * @deprecated Use {@link com.weather.pangea.util.measurements.DistanceUnit#NAUTICAL_MILE} instead
     *             of this method.
     */
    @Deprecated
    public static double toKilometers(double nauticalMiles){
        // 10 nmi gives 18.52 km.
        return nauticalMiles * KILOMETERS_PER_NAUTICAL_MILE;
    }

    /**
     * Converts to Miles.
     *
     * @param nauticalMiles the amount of Nautical Miles to convert.
     * @return the value in Miles.
     * @deprecated Use {@link com.weather.pangea.util.measurements.DistanceUnit#NAUTICAL_MILE} instead
     *             of this method.
     */
    @Deprecated
    public static double toMiles(double nauticalMiles){
        // 10 nmi gives 11.50779 mi.
        return nauticalMiles * MILES_PER_NAUTICAL_MILE;
    }
}
