package com.belronor.android.framework.wxdata.weather.wo;

import java.util.Date;

/**
 * A java bean for holding Hourly Weather Forecast data.
 */
public class HourlyForecast 
extends AbstarctForecastData
implements Comparable<HourlyForecast> {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -584240973682899534L;
    
    /** The time this forecast was reported/generated. */
    private final Date reportTime;

    /** The hour number 0 - 23 in the sequence relative to the current day.
     * Zero represents the most current or current hour in a sequence of daily forecast data.
     */
    private final int hourNum;
    
    /** The predicted termperature in Fahrenheit. */
    private final int tempF;
    
    /** The predicted termperature in Celsius. */
    private final int tempC;
    
    /** The forecast date and time expressed in Coordinated Universal Time. */
    private final Date validDateUtc;
    
    /** The forecast date and time expressed in local time of the
     * point the forecast was generated for.
     */
    private final Date validDateLocal;
    
    /** 0-100 percent-chance of precipitation. */
    private final int precipChance;
    
    /** The predicted wind speed in MPH. */
    private final int wndSpdMph;
    
    /** The predicted wind speed in Km/Hr. */
    private final int wndSpdKm;
    
    /** The predicted wind speed in Kn. */
    private final int wndSpdKn;
    
    /** The predicted wind direction in degrees. */
    private final int wndDirDegr;
    
    /**
     * The predicted wind direction, described as a cardinal direction 
     * such as NE or NW.
     */
    private final String wndDirCardinal;
    
    /** The heat index in Fahrenheit. */
    private final int heatIdxF;
    
    /** The heat index in Celsius. */
    private final int heatIdxC;
    
    /** The wind-chill in Fahrenheit. */
    private final int wndChillF;
    
    /** The wind-chill in Celsius. */
    private final int wndChillC;
    
    /** The predicted surface visibility in miles. */
    private final int visibilityMi;
    
    /** The predicted surface visibility in kilometers. */
    private final int visibilityKm;
    
    /** The predicted dew point in Fahrenheit. */
    private final int dewPtF;
    
    /** The predicted dew point in Celsius. */
    private final int dewPtC;

    /** A short human-readable description of the sky for this hourly forecast. */
    private final String skyDescription;

    /**
     * Constructs a new HourlyForecast.
     */
    public HourlyForecast(final String iconCode, final String humidity,
            final Date reportTime, final int hourNum, final int tempF, final int tempC,
            final Date validDateUtc, final Date validDateLocal, final int precipChance,
            final int wndSpdMph, final int wndSpdKm, final int wndSpdKn, final int wndDirDegr,
            final String wndDirCardinal, final int heatIdxF, final int heatIdxC,
            final int wndChillF, final int wndChillC, final int visibilityMi,
            final int visibilityKm, final int dewPtF, final int dewPtC, final String skyDescription){
        // The superclass replaces a null or empty icon code and a null humidity.
        super(iconCode, humidity);
        // A null date becomes the construction time. Each default is a separate new Date, so
        // defaulted dates may differ by a few milliseconds.
        this.reportTime = (reportTime == null) ? new Date() : reportTime;
        // The 0-23 range is not checked; any int is stored.
        this.hourNum = hourNum;
        this.tempF = tempF;
        this.tempC = tempC;
        this.validDateUtc = (validDateUtc == null) ? new Date() : validDateUtc;
        this.validDateLocal = (validDateLocal == null) ? new Date() : validDateLocal;
        // The 0-100 range is not checked.
        this.precipChance = precipChance;
        // The three speeds are passed independently. For example, 10 mph pairs with about 16 km/h
        // and about 9 kn.
        this.wndSpdMph = wndSpdMph;
        this.wndSpdKm = wndSpdKm;
        this.wndSpdKn = wndSpdKn;
        this.wndDirDegr = wndDirDegr;
        // Null becomes "" here, whereas DailyForecast keeps a null cardinal direction.
        this.wndDirCardinal = (wndDirCardinal == null) ? "" : wndDirCardinal;
        this.heatIdxF = heatIdxF;
        this.heatIdxC = heatIdxC;
        this.wndChillF = wndChillF;
        this.wndChillC = wndChillC;
        // Visibility is in whole units here; CurrentConditions uses a float in miles.
        this.visibilityMi = visibilityMi;
        this.visibilityKm = visibilityKm;
        this.dewPtF = dewPtF;
        this.dewPtC = dewPtC;
        this.skyDescription = (skyDescription == null) ? "" : skyDescription;
    }
    
    /**
     * @return the time this forecast was reported/generated.
     */
    public Date getReportTime(){
        // This is the Date instance held by this object, so changes made to it by a caller show up
        // here.
        return this.reportTime;
    }

    /**
     * @return the hour number 0 - 23 in the sequence relative to the current day.
     * Zero represents the most current or current hour in a sequence of daily forecast data.
     */
    public int getHourNum() {
        return this.hourNum;
    }
    
    /**
     * @return the predicted termperature in Fahrenheit.
     */
    public int getTempF() {
        return this.tempF;
    }
    
    /**
     * @return the predicted termperature in Celsius.
     */
    public int getTempC() {
        return this.tempC;
    }
    
    /**
     * @return the forecast date and time expressed in Coordinated Universal Time.
     */
    public Date getValidDateUtc() {
        return this.validDateUtc;
    }
    
    /**
     * @return the forecast date and time expressed in local time of the
     * point the forecast was generated for.
     */
    public Date getValidDateLocal(){
        // The same Date instance is used by compareTo, so changing it through this getter changes
        // sort order.
        return this.validDateLocal;
    }
    
    /**
     * @return the 0-100 percent-chance of precipitation.
     */
    public int getPrecipChance(){
        return this.precipChance;
    }
    
    /**
     * @return the predicted wind speed in MPH.
     */
    public int getWndSpdMph() {
        return this.wndSpdMph;
    }
    
    /**
     * @return the predicted wind speed in Km/Hr.
     */
    public int getWndSpdKm() {
        return this.wndSpdKm;
    }
    
    /**
     * @return the predicted wind speed in Kn.
     */
    public int getWndSpdKn() {
        return this.wndSpdKn;
    }
    
    /**
     * @return the predicted wind direction, described in degrees.
     */
    public int getWndDirDegr() {
        return this.wndDirDegr;
    }
    
    /**
     * @return the predicted wind direction, described as a cardinal direction 
     * such as NE or NW.
     */
    public String getWndDirCardinal() {
        return this.wndDirCardinal;
    }
    
    /**
     * @return the heat index in Fahrenheit.
     */
    public int getHeatIdxF() {
        return this.heatIdxF;
    }
    
    /**
     * @return the heat index in Celsius.
     */
    public int getHeatIdxC(){
        return this.heatIdxC;
    }
    
    /**
     * @return the wind-chill in Fahrenheit.
     */
    public int getWndChillF(){
        return this.wndChillF;
    }
    
    /**
     * @return the wind-chill in Celsius.
     */
    public int getWndChillC(){
        return this.wndChillC;
    }
    
    /**
     * @return the predicted surface visibility in miles.
     */
    public int getVisibilityMi(){
        return this.visibilityMi;
    }
    
    /**
     * @return the predicted surface visibility in kilometers.
     */
    public int getVisibilityKm(){
        return this.visibilityKm;
    }
    
    /**
     * @return the predicted dew point in Fahrenheit.
     */
    public int getDewPtF(){
        return this.dewPtF;
    }
    
    /**
     * @return the predicted dew point in Celsius.
     */
    public int getDewPtC(){
        return this.dewPtC;
    }

    /**
     * @return A short human-readable description of the sky for this hourly forecast.
     */
    public String getSkyDescription(){
        return this.skyDescription;
    }

    /**
     * Sorts ascending by local valid time only. Two forecasts for the same instant compare as 0
     * even if every other field differs.
     */
    @Override
    public int compareTo(final HourlyForecast another) {
        // A null argument returns 1, so in a sort null comes before any forecast. WeatherAlert
        // does the opposite.
        if (another == null)
            return 1;
        
        // A null date ranks before any non-null date, and two null dates compare equal.
        if (this.validDateLocal != null) {
            if (another.validDateLocal != null) {
                // Date.compareTo compares the millisecond instants, so time zones play no part in
                // the order.
                return this.validDateLocal.compareTo(another.validDateLocal);
            } else {
                return 1;
            }
        }

        // Assert:  this.validDateLocal is null
        
        if (another.validDateLocal != null) {
            return -1;
        }
        
        // Both date objects are null...
        return 0;
    }
}
