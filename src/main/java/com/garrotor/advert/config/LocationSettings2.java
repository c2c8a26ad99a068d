/*
 * Parses location settings from one config string: foreground and background intervals with
 * low-battery variants, durations capped at 15000, an accuracy limit, source codes, dwell and
 * Fibonacci limits, a permission-prompt mode and a coarse-location mode. Subclasses supply only
 * the foreground interval fallback, through defaultForegroundInterval. parse also records whether
 * location permission is currently granted, so the object reflects device state at parse time as
 * well as the config text. equals and hashCode cover every parsed field, including that permission
 * snapshot.
 */
package com.garrotor.advert.config;

import android.text.TextUtils;

import com.garrotor.advert.internal.LocationUtil;
import com.garrotor.advert.location.CoarseLocationParser;
import com.garrotor.advert.location.OnOffParser;
import com.garrotor.advert.permissions.PermissionChecker;

public abstract class LocationSettings2 extends Setting {

    /**
     * The background interval falls back to 7*60*1000 = 420000, and both low-battery intervals
     * fall back to 30*60*1000 = 1800000.
     */
    private long foregroundInterval, backgroundInterval;
    private long foregroundLowBatteryInterval, backgroundLowBatteryInterval;
    /**
     * duration always gets a value. foregroundDuration and backgroundDuration stay -1 unless their
     * keys hold a value above -1. All three are capped at 15000.
     */
    private long duration, foregroundDuration, backgroundDuration;
    private int accuracyLimit;
    private int foregroundSource, backgroundSource;
    private int dwellThreshold;
    private int fibonacciLimit;
    /**
     * Holds the code from OnOffParser; the getters give meaning only to 0 and 1.
     */
    private int permissionPrompt;
    private int coarseLocation;
    private boolean hasPermission;

    LocationSettings2(String prefix) {
        super(prefix);
    }

    abstract int defaultForegroundInterval();

    @SuppressWarnings("ResourceType")
    @Override
    void parse(String config) {
        // Sets the inherited parsed flag before Setting.parse runs.
        parsed = true;
        super.parse(config);

        foregroundInterval = PropertyParser.getDuration(config, "foreground", defaultForegroundInterval());
        backgroundInterval = PropertyParser.getDuration(config, "background", 7 * 60 * 1000);
        foregroundLowBatteryInterval = PropertyParser.getDuration(config, "foreground_low_batt", 30 * 60 * 1000);
        backgroundLowBatteryInterval = PropertyParser.getDuration(config, "background_low_batt", 30 * 60 * 1000);
        // Passes 5000 as the fallback and 1000 as the scale to the parser. Any result above 15000
        // is cut, so a result of 20000 becomes 15000.
        duration = PropertyParser.getScaledDuration(config, "duration", 5000, 1000);
        if (duration > 15000) {
            duration = 15000;
        }
        // Reads the key first as a plain long, only to test whether a value is present. When it is
        // above -1, the same key is read again through the scaled reader and capped; otherwise the
        // field keeps -1.
        foregroundDuration = PropertyParser.getLongValue(config, "foreground_duration", -1);
        if (foregroundDuration > -1) {
            foregroundDuration = PropertyParser.getScaledDuration(config, "foreground_duration", -1, 1000);
            if (foregroundDuration > 15000) {
                foregroundDuration = 15000;
            }
        }
        // Uses the same two-step read and cap as the foreground duration.
        backgroundDuration = PropertyParser.getLongValue(config, "background_duration", -1);
        if (backgroundDuration > -1) {
            backgroundDuration = PropertyParser.getScaledDuration(config, "background_duration", -1, 1000);
            if (backgroundDuration > 15000) {
                backgroundDuration = 15000;
            }
        }
        // Fallbacks are -1 for the accuracy limit, 1 for both sources, 50 for the dwell threshold
        // and 10 for the Fibonacci limit.
        accuracyLimit = PropertyParser.parseInt(PropertyParser.findValueWithOptions(config, "accuracy_limit", false, true), -1);
        foregroundSource = parseSource(PropertyParser.findValueWithOptions(config, "foreground_source", false, true), 1);
        backgroundSource = parseSource(PropertyParser.findValueWithOptions(config, "background_source", false, true), 1);
        dwellThreshold = PropertyParser.parseInt(PropertyParser.findValueWithOptions(config, "dwell_threshold", false, true), 50);
        fibonacciLimit = PropertyParser.parseInt(PropertyParser.findValueWithOptions(config, "fibonacci_limit", false, true), 10);

        permissionPrompt = OnOffParser.parseOnOff(PropertyParser.findValueWithOptions(config, "permission_prompt", true, true));

        coarseLocation = CoarseLocationParser.parse(PropertyParser.findValueWithOptions(config, "coarse_location", true, true), 0);

        // Queries the permission on every parse through the context held by LocationUtil; the
        // value lasts until the next parse.
        hasPermission = PermissionChecker.hasLocationPermission(LocationUtil.getContext());
    }

    // Source codes: 1 = gps, 0 = network, 2 = passive
    private int parseSource(String source, int defaultIfError) {
        // Matches case-insensitively. Empty, null or unrecognised text keeps defaultIfError, so
        // "Passive" gives 2 and "wifi" gives the default.
        int sourceInt = defaultIfError;
        if (!TextUtils.isEmpty(source)) {
            if ("gps".equalsIgnoreCase(source)) {
                sourceInt = 1;
            } else if ("network".equalsIgnoreCase(source)) {
                sourceInt = 0;
            } else if ("passive".equalsIgnoreCase(source)) {
                sourceInt = 2;
            }
        }
        return sourceInt;
    }

    public long getForegroundInterval() {
        return foregroundInterval;
    }

    public long getBackgroundInterval() {
        return backgroundInterval;
    }

    public long getForegroundLowBatteryInterval() {
        return foregroundLowBatteryInterval;
    }

    public long getBackgroundLowBatteryInterval() {
        return backgroundLowBatteryInterval;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns -1 unless foreground_duration held a value above -1.
     */
    public long getForegroundDuration() {
        return foregroundDuration;
    }

    public long getBackgroundDuration() {
        return backgroundDuration;
    }

    public int getAccuracyLimit() {
        return accuracyLimit;
    }

    public int getForegroundSource() {
        return foregroundSource;
    }

    public int getBackgroundSource() {
        return backgroundSource;
    }

    public int getDwellThreshold() {
        return dwellThreshold;
    }

    public int getFibonacciLimit() {
        return fibonacciLimit;
    }

    /**
     * True only for code 0. If OnOffParser returns anything other than 0 or 1, both this and
     * isPermissionPromptAlways return false.
     */
    public boolean isPermissionPromptNever() {
        return permissionPrompt == 0;
    }

    public boolean isPermissionPromptAlways() {
        return permissionPrompt == 1;
    }

    public int getCoarseLocation() {
        return coarseLocation;
    }

    public boolean hasPermission() {
        return hasPermission;
    }

    /**
     * Includes hasPermission, so two objects parsed from the same text differ if the permission
     * changed between the parses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LocationSettings2 that = (LocationSettings2) o;

        if (foregroundInterval != that.foregroundInterval) return false;
        if (backgroundInterval != that.backgroundInterval) return false;
        if (foregroundLowBatteryInterval != that.foregroundLowBatteryInterval) return false;
        if (backgroundLowBatteryInterval != that.backgroundLowBatteryInterval) return false;
        if (duration != that.duration) return false;
        if (foregroundDuration != that.foregroundDuration) return false;
        if (backgroundDuration != that.backgroundDuration) return false;
        if (accuracyLimit != that.accuracyLimit) return false;
        if (foregroundSource != that.foregroundSource) return false;
        if (backgroundSource != that.backgroundSource) return false;
        if (dwellThreshold != that.dwellThreshold) return false;
        if (fibonacciLimit != that.fibonacciLimit) return false;
        if (coarseLocation != that.coarseLocation) return false;
        if (hasPermission != that.hasPermission) return false;
        return permissionPrompt == that.permissionPrompt;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (foregroundInterval ^ (foregroundInterval >>> 32));
        result = 31 * result + (int) (backgroundInterval ^ (backgroundInterval >>> 32));
        result = 31 * result + (int) (foregroundLowBatteryInterval ^ (foregroundLowBatteryInterval >>> 32));
        result = 31 * result + (int) (backgroundLowBatteryInterval ^ (backgroundLowBatteryInterval >>> 32));
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (int) (foregroundDuration ^ (foregroundDuration >>> 32));
        result = 31 * result + (int) (backgroundDuration ^ (backgroundDuration >>> 32));
        result = 31 * result + accuracyLimit;
        result = 31 * result + foregroundSource;
        result = 31 * result + backgroundSource;
        result = 31 * result + dwellThreshold;
        result = 31 * result + fibonacciLimit;
        result = 31 * result + coarseLocation;
        result = 31 * result + (hasPermission ? 1 : 0);
        result = 31 * result + permissionPrompt;
        return result;
    }
}
