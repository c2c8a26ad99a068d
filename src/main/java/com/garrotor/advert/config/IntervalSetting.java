/*
 * Abstract base for settings that read an "interval" value; each subclass supplies the fallback
 * through defaultInterval, which parse calls after Setting.parse.
 */
package com.garrotor.advert.config;

public abstract class IntervalSetting extends Setting {

    private long interval;

    IntervalSetting(String prefix) {
        super(prefix);
    }

    @Override
    void parse(String config) {
        super.parse(config);
        this.interval = PropertyParser.getDuration(config, "interval", defaultInterval());
    }

    abstract long defaultInterval();

    public long getInterval() {
        return interval;
    }

    /**
     * Compares only the exact class and the interval; Setting.equals is not consulted.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntervalSetting that = (IntervalSetting) o;

        return interval == that.interval;
    }

    @Override
    public int hashCode() {
        return (int) (interval ^ (interval >>> 32));
    }
}
