package com.belronor.wxlib.utils;

import android.content.res.Resources;

import com.belronor.wxlib.R;
import com.belronor.wxlib.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;

public final class StringsHelper {

    private static final double MILES_PER_METER = 0.000621371;

    private StringsHelper() {
    }

    /**
     * @param withUnits whether the unit follows the number
     * @return the distance in the settings' units, rounded: "10 miles", "16 km"
     */
    public static String applyDistanceUnitsForValue(Resources resources, int meters, boolean withUnits,
                                                    WSIMapMeasurementUnitsSettings settings) {
        boolean miles = settings.getDistanceUnits() == WSIMapMeasurementUnitsSettings.DistanceUnits.MILES;
        long value = Math.round(miles ? meters * MILES_PER_METER : meters / 1000.0);
        return withUnits ? resources.getString(miles ? R.string.distance_miles : R.string.distance_km, value)
                : String.valueOf(value);
    }
}
