/*
 * Reads a low-battery threshold and an interval from a config string and stores the threshold as a
 * fraction clamped to 0..1. IntervalSetting parses the interval, and this class supplies
 * 60*60*1000 = 3600000 as its fallback.
 */
package com.garrotor.advert.config;

import android.text.TextUtils;

public class BatteryThreshold extends IntervalSetting {

    private float batteryThreshold;

    BatteryThreshold(String prefix) {
        super(prefix);
    }

    public float getBatteryThreshold() {
        return batteryThreshold;
    }

    @Override
    void parse(String config) {
        super.parse(config);

        String batteryThresholdStr = PropertyParser.findValueWithOptions(config, "low_threshold", false, true);
        batteryThresholdStr = TextUtils.isEmpty(batteryThresholdStr) ? "20%" : batteryThresholdStr;
        // Keeps only digits and dots, so "35%" becomes "35" and then 0.35. Text with no digits,
        // such as "abc", becomes empty, and the parse below throws and falls back to 0.2.
        batteryThresholdStr = batteryThresholdStr.replaceAll("[^\\d.]", "");
        try {
            batteryThreshold = Float.parseFloat(batteryThresholdStr) / 100;
        } catch (NumberFormatException e) {
            batteryThreshold = 0.2f;
        }
        if (batteryThreshold < 0) {
            batteryThreshold = 0;
        }
        // Caps values above 100 percent, e.g. "150%" gives 1.5 and then 1.
        if (batteryThreshold > 1) {
            batteryThreshold = 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BatteryThreshold that = (BatteryThreshold) o;

        return Float.compare(that.batteryThreshold, batteryThreshold) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (batteryThreshold != +0.0f ? Float.floatToIntBits(batteryThreshold) : 0);
        return result;
    }

    @Override
    long defaultInterval() {
        return 60 * 60 * 1000;
    }
}
