package com.belronor.android.framework.ui.rss.helpers;

/**
 * The period of a brightcove view count (the "period" attribute of bc:viewcount).
 */
public enum BrightcoveViewCountPeriod {
    DAY("day"),
    WEEK("week"),
    MONTH("month"),
    ALL_TIME("alltime");

    private final String value;

    private BrightcoveViewCountPeriod(String value) {
        this.value = value;
    }

    /**
     * @return the period the string names, ALL_TIME when it names none
     */
    public static BrightcoveViewCountPeriod getPeriodFromString(String period) {
        for (BrightcoveViewCountPeriod p : values()) {
            if (p.value.equalsIgnoreCase(period)) {
                return p;
            }
        }
        return ALL_TIME;
    }
}
