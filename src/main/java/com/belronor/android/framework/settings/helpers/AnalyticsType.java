package com.belronor.android.framework.settings.helpers;

/**
 * Analytics provider types
 */
public enum AnalyticsType {

    /**
     * Unknown type - no analytics or a WRONG value in the settings.
     */
    UNKNOWN,

    /**
     * Flurry Analytics.
     */
    FLURRY,

    /**
     * Omniture Analytics.
     */
    OMNITURE;

    /**
     * Get type of the analytics from text label
     *
     * @param analyticsTypeLabel
     * @return Analytics type
     */
    public static AnalyticsType getTypeFromString(String analyticsTypeLabel) {
        if ("Flurry".equalsIgnoreCase(analyticsTypeLabel)) {
            return FLURRY;
        } else if ("Omniture".equalsIgnoreCase(analyticsTypeLabel)) {
            return OMNITURE;
        } else {
            return UNKNOWN;
        }
    }
}
