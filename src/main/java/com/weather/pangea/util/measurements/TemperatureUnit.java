package com.weather.pangea.util.measurements;

/**
 * Units of temperature with conversions between them.
 */
public enum TemperatureUnit {
    KELVIN(1.0, 0.0),
    CELSIUS(1.0, 273.15),
    FAHRENHEIT(5.0 / 9.0, 273.15 - 32.0 * 5.0 / 9.0);

    // kelvin = value * scale + offset
    private final double scale;
    private final double offset;

    TemperatureUnit(double scale, double offset) {
        this.scale = scale;
        this.offset = offset;
    }

    /**
     * Converts {@code temperature} given in {@code unit} to this unit.
     */
    public double convert(double temperature, TemperatureUnit unit) {
        double kelvin = temperature * unit.scale + unit.offset;
        return (kelvin - offset) / scale;
    }
}
