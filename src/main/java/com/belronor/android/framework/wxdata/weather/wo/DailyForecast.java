package com.belronor.android.framework.wxdata.weather.wo;

import java.util.Date;

/**
 * One day of a multi-day forecast; dayNum places it in the sequence.
 */
public class DailyForecast extends AbstarctForecastData {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 2042824805012698435L;

    /** The day number 0-7 in the sequence relative to the current day.
     * Zero represents the most current or current day in a sequence of forecast days.
     */
    private final int dayNum;

    /** The predicted HI termperature in Fahrenheit. */
    private final int hiTempF;

    /** The predicted LO termperature in Fahrenheit. */
    private final int loTempF;

    /** The predicted HI termperature in Celsius. */
    private final int hiTempC;

    /** The predicted LO termperature in Celsius. */
    private final int loTempC;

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

    /** A concise human-readable description of the current weather condition
     * for the given forecast day.
     */
    private final String shortPhrase;

    /** A human-readable description of the weather condition for
     * the daytime portion of the given forecast day. 
     */
    private final String phraseDay;

    /** A human-readable description of the weather condition for
     * the nighttime portion of the given forecast day.
     */
    private final String phraseNight;

    /** The UV index, zero if not available. */
    private final int uvIdx;

    /** Short description of the UV index. */
    private final String uvDescr;

    /** Sunrise time in local time. */
    private final String sunrise;

    /** Sunset time in local time. */
    private final String sunset;

    /**
     * The temperature and wind-speed variants are passed separately and never derived from each
     * other here.
     */
    public DailyForecast(final String iconCode, final String humidity,
            final int dayNum, final int hiTempF, final int loTempF,
            final int hiTempC, final int loTempC, final Date validDateUtc,
            final Date validDateLocal, final int precipChance,
            final int wndSpdMph, final int wndSpdKm, final int wndSpdKn,
            final int wndDirDegr, final String wndDirCardinal, final String shortPhrase,
            final String phraseDay, final String phraseNight, final int uvIdx,
            final String uvDescr, final String sunrise, final String sunset) {
        super(iconCode, humidity);
        // The 0-7 range is not checked; any int is stored.
        this.dayNum = dayNum;
        this.hiTempF = hiTempF;
        this.loTempF = loTempF;
        this.hiTempC = hiTempC;
        this.loTempC = loTempC;
        // A null date becomes the construction time. Each default is a separate new Date, so two
        // defaulted dates may differ by a few milliseconds.
        this.validDateUtc = (validDateUtc == null) ? new Date() : validDateUtc;
        this.validDateLocal = (validDateLocal == null) ? new Date() : validDateLocal;
        // The 0-100 range is not checked.
        this.precipChance = precipChance;
        // The three speeds should describe the same wind, for example 10 mph, about 16 km/h and
        // about 9 kn.
        this.wndSpdMph = wndSpdMph;
        this.wndSpdKm = wndSpdKm;
        this.wndSpdKn = wndSpdKn;
        // Degrees are an int here, but a String in CurrentConditions.
        this.wndDirDegr = wndDirDegr;
        // Unlike the other strings, this one is stored as passed and may be null.
        this.wndDirCardinal = wndDirCardinal;
        this.shortPhrase = (shortPhrase == null) ? "" : shortPhrase;
        this.phraseDay = (phraseDay == null) ? "" : phraseDay;
        this.phraseNight = phraseNight == null ? "" : phraseNight;
        // Zero means both "not available" and a real index of 0; the two cannot be told apart.
        this.uvIdx = uvIdx;
        this.uvDescr = uvDescr == null ? "" : uvDescr;
        // Sunrise and sunset are kept as provider text and are not parsed into times.
        this.sunrise = sunrise == null ? "" : sunrise;
        this.sunset = sunset == null ? "" : sunset;
    }

    /**
     * @return the day number 0-7 in the sequence relative to the current day.
     * Zero represents the most current or current day in a sequence of forecast days.
     */
    public int getDayNum(){
        return this.dayNum;
    }

    /**
     * @return the predicted HI termperature in Fahrenheit.
     */
    public int getHiTempF(){
        return this.hiTempF;
    }

    /**
     * @return the predicted LO termperature in Fahrenheit.
     */
    public int getLoTempF(){
        return this.loTempF;
    }

    /**
     * @return the predicted HI termperature in Celsius.
     */
    public int getHiTempC(){
        return this.hiTempC;
    }

    /**
     * @return the predicted LO termperature in Celsius.
     */
    public int getLoTempC(){
        return this.loTempC;
    }

    /**
     * @return the forecast date and time expressed in Coordinated Universal Time.
     */
    public Date getValidDateUtc(){
        // This is the Date instance held by this object, so changes made to it by a caller show up
        // here.
        return this.validDateUtc;
    }

    /**
     * @return the forecast date and time expressed in local time of the
     * point the forecast was generated for.
     */
    public Date getValidDateLocal(){
        return this.validDateLocal;
    }

    /**
     * @return 0-100 percent-chance of precipitation.
     */
    public int getPrecipChance(){
        return this.precipChance;
    }

    /**
     * @return the predicted wind speed in MPH.
     */
    public int getWndSpdMph(){
        return this.wndSpdMph;
    }

    /**
     * @return the predicted wind speed in Km/Hr.
     */
    public int getWndSpdKm(){
        return this.wndSpdKm;
    }

    /**
     * @return the predicted wind speed in Kn.
     */
    public int getWndSpdKn(){
        return this.wndSpdKn;
    }

    /**
     * @return the predicted wind direction, described in degrees.
     */
    public int getWndDirDegr(){
        return this.wndDirDegr;
    }

    /**
     * @return the predicted wind direction, described as a cardinal direction 
     * such as NE or NW.
     */
    public String getWndDirCardinal(){
        // May be null, because the constructor does not default this field.
        return this.wndDirCardinal;
    }

    /**
     * @return a concise human-readable description of the current weather condition
     * for the given forecast day.
     */
    public String getShortPhrase(){
        return this.shortPhrase;
    }

    /**
     * @return a human-readable description of the weather condition for
     * the daytime portion of the given forecast day. 
     */
    public String getPhraseDay(){
        return this.phraseDay;
    }

    /**
     * @return a human-readable description of the weather condition for
     * the nighttime portion of the given forecast day.
     */
    public String getPhraseNight(){
        return this.phraseNight;
    }


    /**
     * @return the UV index, zero if not available.
     */
    public int getUvIdx(){
        return this.uvIdx;
    }

    /**
     * @return a short description of the UV index.
     */
    public String getUvDescr(){
        return this.uvDescr;
    }

    /**
     * @return the sunrise time in local time.
     */
    public String getSunrise(){
        return this.sunrise;
    }

    /**
     * @return the sunset time in local time.
     */
    public String getSunset(){
        return this.sunset;
    }
}
