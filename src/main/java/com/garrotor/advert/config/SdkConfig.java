/*
 * Parses the top-level SDK configuration from one config string: the enabled flag, the delivery
 * endpoint, delivery timing and retry limits, payload size, compression mode and scheduling
 * switches. It also extracts comma-separated include and exclude filter lists and hands them to
 * each of ten child settings, which receive the lists only when the SDK is enabled. The enabled
 * key falls back to whether every country code from LocationUtil belongs to a US territory, and an
 * exclude list containing "all" forces it off. Until parse has built the children, getSetting
 * returns null.
 */
package com.garrotor.advert.config;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.garrotor.advert.internal.LocationUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SdkConfig extends Setting {

    /**
     * Static and shared by all instances; used when the prepared endpoint is empty.
     */
    static String defaultEndpoint = "https://adsdk.example/";
    /**
     * Raw filter text left by parseFilters, "N/A" when empty; parse splits it into lists.
     */
    private String includeFilter, excludeFilter;
    private String endpoint;
    private long deliveryInterval, deliveryRetryInterval;
    private int maxAttempts;
    private long maxPayloadSize;
    private long backgroundDelay;
    @IntRange(from = 0, to = 1)
    private int compressionMode;
    private boolean proxyData;
    private boolean alarmManager;
    private boolean jobSchedulerEnabled;
    private boolean enabled;

    // Child Settings
    public transient ActivitySetting activitySettings;
    /**
     * These fields are transient, so default Java serialization skips them, yet equals and
     * hashCode still compare them. They are null until parse runs.
     */
    public transient BeaconSetting beaconSettings;
    public transient GeofenceSetting geofenceSettings;
    public transient GpsSetting gpsSettings;
    public transient BluetoothSetting bluetoothSettings;
    public transient CellSetting cellSettings;
    public transient WifiSetting wifiSettings;
    public transient NetworkSetting networkSettings;
    public transient SensorSetting sensorSettings;
    public transient ScanSetting scanSettings;

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public SdkConfig(String prefix) {
        super(prefix);
    }

    @Override
    void parse(String config) {
        // Sets the inherited parsed flag before Setting.parse.
        parsed = true;
        super.parse(config);
        // Filters
        parseFilters(config);
        // parseFilters never leaves the text empty because it writes "N/A" instead, and that
        // marker becomes a null list here. Otherwise the text is split on commas with surrounding
        // whitespace removed, e.g. "gps,wifi" becomes ["gps", "wifi"].
        List<String> includeFilters = null;
        if (!TextUtils.isEmpty(includeFilter) && !"N/A".equalsIgnoreCase(includeFilter)) {
            includeFilters = Arrays.asList(includeFilter.split("\\s*,\\s*"));
        }
        List<String> excludeFilters = null;
        // excludeAll later forces enabled to false even when the enabled key says true. Only the
        // exact element "all" counts, so "ALL" does not.
        boolean excludeAll = false;
        if (!TextUtils.isEmpty(excludeFilter) && !"N/A".equalsIgnoreCase(excludeFilter)) {
            excludeFilters = Arrays.asList(excludeFilter.split("\\s*,\\s*"));
            if (excludeFilters.contains("all")) {
                excludeAll = true;
            }
        }

        // Config
        this.enabled = PropertyParser.getBoolean(config, "enabled", isInUsTerritories()) && !excludeAll;
        this.endpoint = LocationUtil.prepareUrl(PropertyParser.findValueWithOptions(config, "endpoint", false, true));
        if (TextUtils.isEmpty(endpoint)) {
            this.endpoint = defaultEndpoint;
        }
        if (this.endpoint.charAt(endpoint.length() - 1) != '/') {
            this.endpoint += '/';
        }

        // Fallbacks are 6*60*60*1000 = 21600000 for delivery, 2*60*60*1000 = 7200000 for retries,
        // and 30*1000 = 30000 for the background delay below.
        this.deliveryInterval = PropertyParser.getDuration(config, "delivery_interval", 6 * 60 * 60 * 1000);
        this.deliveryRetryInterval = PropertyParser.getDuration(config, "delivery_retry_interval", 2 * 60 * 60 * 1000);
        // Math.abs turns a negative configured count positive, e.g. -5 becomes 5; the fallback is
        // 25.
        this.maxAttempts = Math.abs(PropertyParser.parseInt(PropertyParser.findValueWithOptions(config, "max_attempts", false, true), 25));
        // Reuses the scaled duration reader for a size, with 1_000_000 as the fallback and 1_000
        // as the scale.
        this.maxPayloadSize = PropertyParser.getScaledDuration(config, "max_payload_size", 1_000_000, 1_000);
        this.backgroundDelay = PropertyParser.getDuration(config, "background_delay", 30 * 1000);

        // Only the exact lowercase text "none" selects 0; a missing value, "None" or any other
        // text selects 1.
        String compression = PropertyParser.findValueWithOptions(config, "compression", false, true);
        if ("none".equals(compression)) {
            compressionMode = 0;
        } else {
            compressionMode = 1;
        }

        // proxy_data falls back to false, while alarm_manager and job_scheduler fall back to true.
        proxyData = PropertyParser.getBoolean(config, "proxy_data", false);

        alarmManager = PropertyParser.getBoolean(config, "alarm_manager", true);

        jobSchedulerEnabled = PropertyParser.getBoolean(config, "job_scheduler", true);

        // Children Config
        activitySettings = enabled ? new ActivitySetting(includeFilters, excludeFilters) : new ActivitySetting();
        // Each child receives the filter lists only when enabled; otherwise it is built with its
        // no-argument constructor and no lists. Either list may be null when its text was "N/A".
        beaconSettings = enabled ? new BeaconSetting(includeFilters, excludeFilters) : new BeaconSetting();
        geofenceSettings = enabled ? new GeofenceSetting(includeFilters, excludeFilters) : new GeofenceSetting();
        gpsSettings = enabled ? new GpsSetting(includeFilters, excludeFilters) : new GpsSetting();
        bluetoothSettings = enabled ? new BluetoothSetting(includeFilters, excludeFilters) : new BluetoothSetting();
        cellSettings = enabled ? new CellSetting(includeFilters, excludeFilters) : new CellSetting();
        wifiSettings = enabled ? new WifiSetting(includeFilters, excludeFilters) : new WifiSetting();
        networkSettings = enabled ? new NetworkSetting(includeFilters, excludeFilters) : new NetworkSetting();
        sensorSettings = enabled ? new SensorSetting(includeFilters, excludeFilters) : new SensorSetting();
        scanSettings = enabled ? new ScanSetting(includeFilters, excludeFilters) : new ScanSetting();
    }

    /**
     * Holds the two-letter, three-letter and numeric ISO 3166 forms for each territory, so any of
     * the three forms from LocationUtil matches.
     */
    @VisibleForTesting
    String[] getUsTerritoryCodes() {
        return new String[]{
                "US", "USA", "840", // official US
                "VI", "VIR", "850", // US Virgin Islands
                "PR", "PRI", "630", // Puerto Rico
                "UM", "UMI", "581", // United States Minor Outlying Islands
                "AS", "ASM", "016", // American Samoa
                "GU", "GUM", "316", // Guam
                "MP", "MNP", "580", // Northern Mariana Islands
        };
    }

    /**
     * Returns false as soon as one code falls outside the list, and true otherwise, so an empty
     * list from LocationUtil counts as inside. Each code is upper-cased with Locale.US first, so
     * "pr" matches "PR", while ["US", "DE"] gives false.
     */
    private boolean isInUsTerritories() {
        List<String> countries = LocationUtil.getCountryCodes();
        List<String> codes = Arrays.asList(getUsTerritoryCodes());
        for (String country : countries) {
            if (!codes.contains(country.toUpperCase(Locale.US))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the fields in a fixed order and returns the first instance of clazz, so a shared
     * supertype such as ListFilter returns activitySettings. The cast to T is unchecked, so a
     * mismatched T throws ClassCastException at the caller. Returns null when nothing matches,
     * including before parse, since isInstance is false for null fields.
     */
    public <T extends ListFilter> T getSetting(@NonNull Class<?> clazz) {
        if (clazz.isInstance(activitySettings)) {
            return (T) activitySettings;
        } else if (clazz.isInstance(beaconSettings)) {
            return (T) beaconSettings;
        } else if (clazz.isInstance(geofenceSettings)) {
            return (T) geofenceSettings;
        } else if (clazz.isInstance(gpsSettings)) {
            return (T) gpsSettings;
        } else if (clazz.isInstance(bluetoothSettings)) {
            return (T) bluetoothSettings;
        } else if (clazz.isInstance(cellSettings)) {
            return (T) cellSettings;
        } else if (clazz.isInstance(wifiSettings)) {
            return (T) wifiSettings;
        } else if (clazz.isInstance(networkSettings)) {
            return (T) networkSettings;
        } else if (clazz.isInstance(sensorSettings)) {
            return (T) sensorSettings;
        } else if (clazz.isInstance(scanSettings)) {
            return (T) scanSettings;
        }
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public long getDeliveryInterval() {
        return deliveryInterval;
    }

    public long getDeliveryRetryInterval() {
        return deliveryRetryInterval;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getMaxPayloadSize() {
        return maxPayloadSize;
    }

    public long getBackgroundDelay() {
        return backgroundDelay;
    }

    public int getCompressionMode() {
        return compressionMode;
    }

    public boolean isProxyData() {
        return proxyData;
    }

    public boolean isAlarmManager() {
        return alarmManager;
    }

    public boolean isJobScheduler() {
        return jobSchedulerEnabled;
    }

    /**
     * Works on a copy of the config with all spaces removed and each listed non-filter key
     * stripped by removeParameter. This is needed because the text after "include=" or "exclude="
     * runs to the other keyword or to the end of the string, and would otherwise swallow later
     * keys. For example, "include=gps,wifi,exclude=cell" gives include "gps,wifi," and exclude
     * "cell", and the trailing comma is then dropped to give "gps,wifi".
     */
    private void parseFilters(String config) {
        // Resets both first so a re-parse never keeps filters from an earlier config.
        includeFilter = null;
        excludeFilter = null;
        if (!TextUtils.isEmpty(config)) {
            // Cleanup config String
            config = config.replace(" ", "");
            config = removeParameter(config, "endpoint");
            config = removeParameter(config, "delivery_interval");
            config = removeParameter(config, "delivery_retry_interval");
            config = removeParameter(config, "max_attempts");
            config = removeParameter(config, "max_payload_size");
            config = removeParameter(config, "background_delay");
            config = removeParameter(config, "compression");
            config = removeParameter(config, "proxy_data");
            config = removeParameter(config, "alarm_manager");
            config = removeParameter(config, "job_scheduler");
            config = removeParameter(config, "keep_device_awake");

            // Parse
            int includeIndex = config.indexOf("include=");
            int excludeIndex = config.indexOf("exclude=");
            int includeTokenLength = "include=".length();
            int excludeTokenLength = "exclude=".length();
            // When both keywords appear, whichever comes first ends where the second begins, and
            // the second runs to the end of the string.
            if (includeIndex > -1 && excludeIndex > -1) {
                // Both
                if (includeIndex > excludeIndex) {
                    // exclude, include
                    includeFilter = config.substring(includeIndex + includeTokenLength);
                    excludeFilter = config.substring(excludeIndex + excludeTokenLength, includeIndex);
                } else {
                    // include, exclude
                    includeFilter = config.substring(includeIndex + includeTokenLength, excludeIndex);
                    excludeFilter = config.substring(excludeIndex + excludeTokenLength);
                }
            } else if (includeIndex > -1) {
                includeFilter = config.substring(includeIndex + "include=".length());
            } else if (excludeIndex > -1) {
                excludeFilter = config.substring(excludeIndex + "exclude=".length());
            }
            // Without an "exclude=" key, the exclude text defaults to the single entry "heading";
            // an empty config gets the same default below.
            if (excludeIndex == -1) {
                excludeFilter = "heading";
            }

            // cleanup
            if (!TextUtils.isEmpty(includeFilter) && includeFilter.charAt(includeFilter.length() - 1) == ',') {
                includeFilter = includeFilter.substring(0, includeFilter.length() - 1);
            }
            if (!TextUtils.isEmpty(excludeFilter) && excludeFilter.charAt(excludeFilter.length() - 1) == ',') {
                excludeFilter = excludeFilter.substring(0, excludeFilter.length() - 1);
            }
        } else {
            excludeFilter = "heading";
        }
        // Empty results become "N/A", which parse reads as no list.
        if (TextUtils.isEmpty(includeFilter)) {
            includeFilter = "N/A";
        }
        if (TextUtils.isEmpty(excludeFilter)) {
            excludeFilter = "N/A";
        }
    }

    /**
     * Removes the first "parameter=" entry up to and including its next comma, or up to the end
     * when it is the last entry, then drops a trailing comma. For example, removing endpoint from
     * "a=1,endpoint=x,b=2" gives "a=1,b=2", and from "a=1,endpoint=x" gives "a=1," and then "a=1".
     */
    String removeParameter(String config, String parameter) {
        int index = config.indexOf(parameter + "=");
        if (index > -1) {
            // Index of the next separator
            int nextIndex = config.indexOf(",", index);
            if (nextIndex > -1) {
                String before = "";
                if (index > 0) {
                    before = config.substring(0, index);
                }
                config = before + config.substring(nextIndex + 1);
            } else {
                config = config.substring(0, index);
            }

            if (!TextUtils.isEmpty(config) && config.charAt(config.length() - 1) == ',') {
                config = config.substring(0, config.length() - 1);
            }
        }
        return config;
    }

    /**
     * After Setting.equals, compares every parsed value, the raw filter text and all ten children.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SdkConfig config = (SdkConfig) o;

        if (deliveryInterval != config.deliveryInterval) return false;
        if (deliveryRetryInterval != config.deliveryRetryInterval) return false;
        if (maxAttempts != config.maxAttempts) return false;
        if (maxPayloadSize != config.maxPayloadSize) return false;
        if (backgroundDelay != config.backgroundDelay) return false;
        if (compressionMode != config.compressionMode) return false;
        if (proxyData != config.proxyData) return false;
        if (alarmManager != config.alarmManager) return false;
        if (jobSchedulerEnabled != config.jobSchedulerEnabled) return false;
        if (enabled != config.enabled) return false;
        if (includeFilter != null ? !includeFilter.equals(config.includeFilter) : config.includeFilter != null)
            return false;
        if (excludeFilter != null ? !excludeFilter.equals(config.excludeFilter) : config.excludeFilter != null)
            return false;
        if (endpoint != null ? !endpoint.equals(config.endpoint) : config.endpoint != null)
            return false;
        if (activitySettings != null ? !activitySettings.equals(config.activitySettings) : config.activitySettings != null)
            return false;
        if (beaconSettings != null ? !beaconSettings.equals(config.beaconSettings) : config.beaconSettings != null)
            return false;
        if (geofenceSettings != null ? !geofenceSettings.equals(config.geofenceSettings) : config.geofenceSettings != null)
            return false;
        if (gpsSettings != null ? !gpsSettings.equals(config.gpsSettings) : config.gpsSettings != null)
            return false;
        if (bluetoothSettings != null ? !bluetoothSettings.equals(config.bluetoothSettings) : config.bluetoothSettings != null)
            return false;
        if (cellSettings != null ? !cellSettings.equals(config.cellSettings) : config.cellSettings != null)
            return false;
        if (wifiSettings != null ? !wifiSettings.equals(config.wifiSettings) : config.wifiSettings != null)
            return false;
        if (scanSettings != null ? !scanSettings.equals(config.scanSettings) : config.scanSettings != null)
            return false;
        if (sensorSettings != null ? !sensorSettings.equals(config.sensorSettings) : config.sensorSettings != null)
            return false;
        return networkSettings != null ? networkSettings.equals(config.networkSettings) : config.networkSettings == null;
    }

    /**
     * Covers the same fields as equals; children that are still null before parse contribute 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (includeFilter != null ? includeFilter.hashCode() : 0);
        result = 31 * result + (excludeFilter != null ? excludeFilter.hashCode() : 0);
        result = 31 * result + (endpoint != null ? endpoint.hashCode() : 0);
        result = 31 * result + (int) (deliveryInterval ^ (deliveryInterval >>> 32));
        result = 31 * result + (int) (deliveryRetryInterval ^ (deliveryRetryInterval >>> 32));
        result = 31 * result + maxAttempts;
        result = 31 * result + (int) (maxPayloadSize ^ (maxPayloadSize >>> 32));
        result = 31 * result + (int) (backgroundDelay ^ (backgroundDelay >>> 32));
        result = 31 * result + compressionMode;
        result = 31 * result + (proxyData ? 1 : 0);
        result = 31 * result + (alarmManager ? 1 : 0);
        result = 31 * result + (jobSchedulerEnabled ? 1 : 0);
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (activitySettings != null ? activitySettings.hashCode() : 0);
        result = 31 * result + (beaconSettings != null ? beaconSettings.hashCode() : 0);
        result = 31 * result + (geofenceSettings != null ? geofenceSettings.hashCode() : 0);
        result = 31 * result + (gpsSettings != null ? gpsSettings.hashCode() : 0);
        result = 31 * result + (bluetoothSettings != null ? bluetoothSettings.hashCode() : 0);
        result = 31 * result + (cellSettings != null ? cellSettings.hashCode() : 0);
        result = 31 * result + (wifiSettings != null ? wifiSettings.hashCode() : 0);
        result = 31 * result + (sensorSettings != null ? sensorSettings.hashCode() : 0);
        result = 31 * result + (networkSettings != null ? networkSettings.hashCode() : 0);
        result = 31 * result + (scanSettings != null ? scanSettings.hashCode() : 0);
        return result;
    }
}
