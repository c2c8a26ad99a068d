package com.belronor.android.framework.wxdata.weather.wo;

import java.io.Serializable;

/**
 *  The base class that holds the common data of the forecast objects
 */
public abstract class AbstarctForecastData implements Serializable{
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 6004119993791649202L;
    
     /** The weather index used to map to a specific weather icon. */
    private final String iconCode;
    
    /** The current humidity.  */
    private final String humidity;
    
    public AbstarctForecastData(final String iconCode, final String humidity) {
        // A null or empty icon code falls back to "86", so getIconCode never returns null or
        // empty.
        this.iconCode = (iconCode == null || "".equals(iconCode))
                ? "86" 
                : iconCode;
        // Null humidity becomes "" but an empty value is kept as is.
        this.humidity = (humidity == null) ? "" : humidity; 
    }
    
    /**
     * @return the weather index used to map to a specific weather icon.
     */
    public String getIconCode() {
        return iconCode;
    }
    
    /**
     * @return the humidity.
     */
    public String getHumidity() {
        return humidity;
    }
}
