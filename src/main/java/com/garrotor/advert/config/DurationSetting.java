/*
 * Adds a duration to the interval setting, read under the "duration" key with 5000 as the
 * fallback, and includes it in equals and hashCode alongside the inherited interval.
 */
package com.garrotor.advert.config;

/**
 * Settings with interval and duration
 */
public class DurationSetting extends IntervalSetting {

    private long duration;

    DurationSetting(String prefix) {
        super(prefix);
    }

    @Override
    void parse(String config) {
        super.parse(config);
        this.duration = PropertyParser.getDuration(config, "duration", 5000);
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DurationSetting that = (DurationSetting) o;

        return duration == that.duration;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }

    /**
     * The interval fallback here is 0, unlike the one-hour fallback in BatteryThreshold.
     */
    @Override
    long defaultInterval() {
        return 0;
    }
}
