package com.weather.pangea.util.measurements;

/**
 * Units of speed with conversions between them.
 */
public enum SpeedUnit {
    METERS_PER_SECOND(1.0),
    KILOMETERS_PER_HOUR(1000.0 / 3600.0),
    MILES_PER_HOUR(1609.344 / 3600.0),
    KNOTS(1852.0 / 3600.0);

    private final double metersPerSecond;

    SpeedUnit(double metersPerSecond) {
        this.metersPerSecond = metersPerSecond;
    }

    /**
     * Converts {@code speed} given in {@code unit} to this unit.
     */
    public double convert(double speed, SpeedUnit unit) {
        return speed * unit.metersPerSecond / metersPerSecond;
    }
}
