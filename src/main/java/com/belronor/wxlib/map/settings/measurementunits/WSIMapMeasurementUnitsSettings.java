package com.belronor.wxlib.map.settings.measurementunits;

import com.belronor.android.framework.app.WSIApp;

import java.util.Map;

/**
 * The units distances are shown in. Values: {@code distanceUnits}, {@code MILES} or {@code KILOMETERS}.
 */
public class WSIMapMeasurementUnitsSettings {

    public enum DistanceUnits {
        MILES, KILOMETERS
    }

    private final DistanceUnits mDistanceUnits;

    public WSIMapMeasurementUnitsSettings(WSIApp app, Map<String, String> values) {
        mDistanceUnits = DistanceUnits.valueOf(values.get("distanceUnits"));
    }

    public DistanceUnits getDistanceUnits() {
        return mDistanceUnits;
    }
}
