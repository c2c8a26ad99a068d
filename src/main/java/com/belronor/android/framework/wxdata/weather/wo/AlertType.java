package com.belronor.android.framework.wxdata.weather.wo;

import java.util.Locale;

/**
 * Defines the type of weather alert being issued.
 */
public enum AlertType {

    /** Least severe types of alert. */
    STATEMENT       (0), 
    /** Advisory class alerts. */
    ADVISORY        (1),
    /** Watch class alerts. */
    WATCH           (2), 
    /** Most severe alert classes. */
    WARNING         (3);
    
    /**
     * Higher values rank as more severe; WeatherAlert.compareTo sorts on this.
     */
    private int severity;
    
    /**
     * Associates the given severity with this alert type.
     * @param severity an integer value that stacks-rank this type versus the other types.
     */
    AlertType(final int severity) {
        this.severity = severity;
    }
    
    /**
     * Provides a static means for getting an AlertType enum value by name.
     * @param type the name of the weather alert type (one of: Statement, Advisory, Watch, Warning)
     * @return the AlertType that matches the given title, or Advisory by default if a match could not be found.
     */
    public static AlertType getTypeFromString(final String type) {
        if (type != null) {
            // Locale.US keeps lowercasing independent of the device locale, so the ASCII keywords
            // below still match.
            final String s = type.toLowerCase(Locale.US);
           // Order matters: the first keyword found wins, so "Severe Thunderstorm Watch" gives
           // WATCH, and text holding both "statement" and "warning" gives STATEMENT.
           if (s.contains("statement"))
                return STATEMENT;
           if (s.contains("advisory"))
                return ADVISORY;
           if (s.contains("watch"))
                return WATCH;
           if (s.contains("warning"))
                return WARNING;
        }
        
        // Null input or text with no keyword gives ADVISORY, the same fallback the WeatherAlert
        // constructor uses for a null type.
        return ADVISORY;
    }
    
    /**
     * @return an integral representation of this alert type's severity.
     */
    public int getSeverity() {
        return this.severity;
    }
}
