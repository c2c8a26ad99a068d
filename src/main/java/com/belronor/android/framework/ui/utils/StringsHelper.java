package com.belronor.android.framework.ui.utils;

import android.content.res.Resources;

import com.elvitor.android.weather.R;

/**
 * Texts of values shown in the map callouts.
 */
public class StringsHelper {

    /**
     * @param speed speed in miles per hour
     */
    public static String getSpeedString(Resources res, double speed) {
        return res.getString(R.string.speed_mph_format, Math.round(speed));
    }

    /**
     * @param azimuth direction in degrees clockwise from north
     * @return the compass point of the direction ("N", "NNE", ...)
     */
    public static String getStrDirectionFromAzimuth(Resources res, double azimuth) {
        final String[] points = res.getStringArray(R.array.compass_points);
        final double step = 360.0 / points.length;
        final double normalized = ((azimuth % 360) + 360) % 360;
        return points[(int) Math.round(normalized / step) % points.length];
    }
}
