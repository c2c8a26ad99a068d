package com.belronor.android.framework.wxdata.weather.wo;

import java.util.Date;

/**
 * Current observations for one site; strings default to "" and the report time to now, so most
 * getters never return null.
 */
public class CurrentConditions extends AbstarctForecastData {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -1945641214808533928L;

    /** The time this forecast was reported/generated. */
    private final Date reportTime;

    /** The temperature in Fahrenheit. */
    private final int tempF;

    /** The temperature in Celsius. */
    private final int tempC;

    /** The dew point in Fahrenheit. */
    private final int dewPtF;

    /** The dew point in Celsius. */
    private final int dewPtC;

    /** The wind speed in MPH. */
    private final int wndSpdMph;

    /** The wind direction in degrees. */
    private final String wndDirDegr;

    /** The wind direction as a cardinal descriptor. */
    private final String wndDirCardinal;

    /** The wind gust speed in MPH. */
    private final int wndGustMph;

    /** The current barometric pressure. */
    private final float pressure;

    /** The current weather condition, such as 'Snow' or 'Sandstorm'. */
    private final String weather;

    /** The ceiling height description. */
    private final String ceiling;

    /** The current visibility expressed in miles. */
    private final float visibility;

    /** The current heat index in Fahrenheit. */
    private final int heatIdxF;

    /** The current heat index in Celsius. */
    private final int heatIdxC;

    /** The current wind-chill in Fahrenheit. */
    private final int wndChillF;

    /** The current wind-chill in Celsius. */
    private final int wndChillC;

    /**
     * The current weather condition, expressed as a four digit code as defined
     * by the World Meterological Organization
     */
    private final String codedWeather;

    /** Intended for use in weather sign announcments, this element contains a
     * formatted, human-readable weather condition.
     */
    private final String enhancedWeather;

    /**
     * Some observation sites return additional bulletin descriptions.
     */
    private final String reportText;

    /**
     * Fahrenheit and Celsius pairs are passed separately and never converted here, so the caller
     * keeps them consistent, for example 68 and 20.
     */
    public CurrentConditions(final String iconCode, final String humidity,
            final Date reportTime, final int tempF, final int tempC,
            final int dewPtF, final int dewPtC, final int wndSpdMph,
            final String wndDirDegr, final String wndDirCardinal,
            final int wndGustMph, final float pressure, final String weather,
            final String ceiling, final float visibility, final int heatIdxF,
            final int heatIdxC, final int wndChillF, final int wndChillC,
            final String codedWeather, final String enhancedWeather,
            final String reportText) {
        // The superclass replaces a null or empty icon code and a null humidity.
        super(iconCode, humidity);
        // A null report time becomes the construction time, not an unknown marker.
        this.reportTime = (reportTime == null) ? new Date() : reportTime;
        this.tempF = tempF;
        this.tempC = tempC;
        this.dewPtF = dewPtF;
        this.dewPtC = dewPtC;
        this.wndSpdMph = wndSpdMph;
        // Unlike the other strings, the degrees text is stored as passed and may be null.
        this.wndDirDegr = wndDirDegr;
        this.wndDirCardinal = (wndDirCardinal == null) ? "" : wndDirCardinal;
        this.wndGustMph = wndGustMph;
        // Pressure is stored as passed with no unit or range check.
        this.pressure = pressure;
        this.weather = (weather == null) ? "" : weather;
        this.ceiling = (ceiling == null) ? "" : ceiling;
        // Visibility is a float here, while HourlyForecast keeps whole miles and kilometres.
        this.visibility = visibility;
        this.heatIdxF = heatIdxF;
        this.heatIdxC = heatIdxC;
        this.wndChillF = wndChillF;
        this.wndChillC = wndChillC;
        this.codedWeather = codedWeather == null ? "" : codedWeather;
        this.enhancedWeather = enhancedWeather == null ? "" : enhancedWeather;
        this.reportText = reportText == null ? "" : reportText;
    }

    /**
     * @return the time this forecast was reported/generated.
     */
    public Date getReportTime() {
        // This is the Date instance held by this object, so changes made to it by a caller show up
        // here.
        return this.reportTime;
    }

    /**
     * @return the temperature in Fahrenheit.
     */
    public int getTempF() {
        return this.tempF;
    }

    /**
     * @return the temperature in Celsius.
     */
    public int getTempC() {
        return this.tempC;
    }

    /**
     * @return the DewPoint in Fahrenheit.
     */
    public int getDewPtF() {
        return this.dewPtF;
    }

    /**
     * @return the DewPoint in Celsius.
     */
    public int getDewPtC() {
        return this.dewPtC;
    }

    /**
     * @return the wind speed in MPH.
     */
    public int getWndSpdMph() {
        return this.wndSpdMph;
    }

    /**
     * @return the wind direction, described in degrees.
     */
    public String getWndDirDegr() {
        // May be null, because the constructor does not default this field.
        return this.wndDirDegr;
    }

    /**
     * @return the wind direction, described as a cardinal direction 
     * such as NE or NW.
     */
    public String getWndDirCardinal() {
        return this.wndDirCardinal;
    }


    /**
     * @return the wind gust speed in MPH.
     */
    public int getWndGustMph() {
        return this.wndGustMph;
    }


    /**
     * @return the current barometric pressure.
     */
    public float getPressure() {
        return this.pressure;
    }

    /**
     * @return the current weather condition, such as 'Snow' or 'Sandstorm'.
     */
    public String getWeather() {
        return this.weather;
    }

    /**
     * @return the ceiling height description.
     */
    public String getCeiling() {
        return this.ceiling;
    }

    /**
     * @return the current visibility expressed in miles.
     */
    public float getVisibility() {
        return this.visibility;
    }

    /**
     * @return the current heat index in Fahrenheit.
     */
    public int getHeatIdxF() {
        return this.heatIdxF;
    }

    /**
     * @return the current heat index in Celsius.
     */
    public int getHeatIdxC() {
        return this.heatIdxC;
    }

    /**
     * @return the current wind-chill in Fahrenheit.
     */
    public int getWndChillF() {
        return this.wndChillF;
    }

    /**
     * @return the current wind-chill in Celsius.
     */
    public int getWndChillC() {
        return this.wndChillC;
    }

    /**
     * @return the current weather condition, expressed as a four digit 
     * code as defined by the World Meterological Organization.
     */
    public String getCodedWeather() {
        return this.codedWeather;
    }

    /**
     * @return a formatted, human-readable representation of the current
     * weather condition.
     * Intended for use in public weather sign applications.
     */
    public String getEnhancedWeather() {
        return this.enhancedWeather;
    }

    /**
     * @return some observation providers supply a short description of the
     * observed conditions.
     */
    public String getReportText() {
        return this.reportText;
    }


}
