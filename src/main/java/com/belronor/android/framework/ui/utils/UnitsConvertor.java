package com.belronor.android.framework.ui.utils;

import android.content.res.Resources;

/**
 * Converts display units.
 */
public class UnitsConvertor {

    /**
     * @param dip size in density independent pixels
     * @return the size in pixels of the device's display
     */
    public static int convertDipToPx(double dip) {
        final float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
