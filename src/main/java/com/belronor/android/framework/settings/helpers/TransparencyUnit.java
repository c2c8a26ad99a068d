package com.belronor.android.framework.settings.helpers;

/**
 * Units of layer transparency values
 */
public enum TransparencyUnit {

    /**
     * Transparency from 0 (opaque) to 100 (invisible).
     */
    PERCENT,

    /**
     * Alpha from 0 (invisible) to 255 (opaque).
     */
    ALPHA;

    /**
     * Get transparency unit from its text label, PERCENT for an unknown label
     */
    public static TransparencyUnit getUnitFromString(String unitLabel) {
        if ("alpha".equalsIgnoreCase(unitLabel)) {
            return ALPHA;
        }
        return PERCENT;
    }
}
