package com.belronor.android.framework.settings.helpers;

/**
 * Units of polling intervals
 */
public enum PollingUnit {

    SEC(1000L),

    MIN(60 * 1000L),

    HOUR(60 * 60 * 1000L);

    private final long milliseconds;

    private PollingUnit(long milliseconds) {
        this.milliseconds = milliseconds;
    }

    /**
     * @return length of the unit in milliseconds
     */
    public long getMilliseconds() {
        return milliseconds;
    }

    /**
     * Get polling unit from its text label ("sec", "min", "hour"), minutes for an unknown label
     */
    public static PollingUnit getUnitFromString(String unitLabel) {
        if (unitLabel != null) {
            for (PollingUnit unit : values()) {
                if (unitLabel.toUpperCase().startsWith(unit.name())) {
                    return unit;
                }
            }
        }
        return MIN;
    }
}
