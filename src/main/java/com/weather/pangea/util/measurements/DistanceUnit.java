package com.weather.pangea.util.measurements;

/**
 * Units of distance with conversions between them.
 */
public enum DistanceUnit {
    KILOMETER(1000.0),
    MILE(1609.344),
    NAUTICAL_MILE(1852.0);

    private final double meters;

    DistanceUnit(double meters) {
        this.meters = meters;
    }

    public double toMeters(double distance) {
        return distance * meters;
    }

    public double toKilometers(double distance) {
        return toMeters(distance) / KILOMETER.meters;
    }

    public double toMiles(double distance) {
        return toMeters(distance) / MILE.meters;
    }

    public double toNauticalMiles(double distance) {
        return toMeters(distance) / NAUTICAL_MILE.meters;
    }
}
