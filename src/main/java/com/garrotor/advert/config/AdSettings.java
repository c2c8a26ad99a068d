/*
 * Holds an ad configuration as a key plus one ConfigData, and turns that data into eighteen typed
 * section objects that other code reads through getters or finds by class. createSections builds
 * each section from one sub-config of ConfigData. It must run before the getters, findSection,
 * equals or hashCode give anything but nulls, because every section field starts out null. The
 * section fields are transient, so only key and config are written by Java serialization, and
 * after deserialization the sections have to be built again. Equality and hashing are computed
 * field by field over these values.
 */
package com.garrotor.advert.config;

import android.support.annotation.NonNull;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class AdSettings {
    // Compared first in equals and hashed first in hashCode; a null key equals only another null
    // key.
    public Identifier key;
    // Package-private, so code in this package can assign it; createSections replaces a null value
    // with a new ConfigData.
    ConfigData config;
    // The section fields below stay null until createSections runs, and the getters return them as
    // they are, so a read before that call gets null.
    private transient AdUnitSettings adUnitSettings;
    private transient BatteryThreshold trackingSettings;
    private transient LocationSettings locationSettings;
    private transient GeoSettings geoSettings;
    private transient TimeoutSettings timeoutSettings;
    private transient DurationSetting bannerSettings;
    private transient InterstitialSettings interstitialSettings;
    private transient SdkConfig videoSettings;
    private transient NativeSettings nativeSettings;
    private transient ConnectionSettings connectionSettings;
    private transient CacheSettings cacheSettings;
    private transient ExceptionReporting loggingSettings;
    private transient SdkSettings sdkSettings;
    private transient EndpointUrl serviceSettings;
    private transient ReportSettings reportSettings;
    private transient PrivacySettings privacySettings;
    private transient DebugSettings debugSettings;
    private transient DisplaySettings displaySettings;

    // Rebuilds every section from the matching sub-config and replaces any sections built before.
    // Several field names differ from the sub-config they wrap: trackingSettings comes from
    // batteryConfig, bannerSettings from refreshConfig, videoSettings from settingsConfig and
    // displaySettings from applicationDetailsConfig. When tracing a value, follow the constructor
    // argument rather than the field name.
    void createSections() {
        // Each line below reads a field of config, which would throw NullPointerException on a
        // null config, so a new ConfigData is created first.
        if (config == null) {
            config = new ConfigData();
        }
        adUnitSettings = new AdUnitSettings(config.integrationDetailsConfig);
        trackingSettings = new BatteryThreshold(config.batteryConfig);
        locationSettings = new LocationSettings(config.locationConfig);
        geoSettings = new GeoSettings(config.headingConfig);
        timeoutSettings = new TimeoutSettings(config.processesConfig);
        bannerSettings = new DurationSetting(config.refreshConfig);
        interstitialSettings = new InterstitialSettings(config.notificationsConfig);
        videoSettings = new SdkConfig(config.settingsConfig);
        nativeSettings = new NativeSettings(config.viewabilityConfig);
        connectionSettings = new ConnectionSettings(config.proxyConfig);
        cacheSettings = new CacheSettings(config.suppDataConfig);
        loggingSettings = new ExceptionReporting(config.logConfig);
        sdkSettings = new SdkSettings(config.generalConfig);
        serviceSettings = new EndpointUrl(config.templateBaseUrlConfig);
        reportSettings = new ReportSettings(config.reportingConfig);
        privacySettings = new PrivacySettings(config.demographicsConfig);
        debugSettings = new DebugSettings(config.deviceConfig);
        displaySettings = new DisplaySettings(config.applicationDetailsConfig);
    }

    // The getters return the instances built by createSections without copying or rebuilding them,
    // so repeated calls return the same object until createSections runs again.
    public AdUnitSettings getAdUnitSettings() {
        return adUnitSettings;
    }

    public BatteryThreshold getTrackingSettings() {
        return trackingSettings;
    }

    public LocationSettings getLocationSettings() {
        return locationSettings;
    }

    public GeoSettings getGeoSettings() {
        return geoSettings;
    }

    public TimeoutSettings getTimeoutSettings() {
        return timeoutSettings;
    }

    public DurationSetting getBannerSettings() {
        return bannerSettings;
    }

    public InterstitialSettings getInterstitialSettings() {
        return interstitialSettings;
    }

    public SdkConfig getVideoSettings() {
        return videoSettings;
    }

    public NativeSettings getNativeSettings() {
        return nativeSettings;
    }

    public ConnectionSettings getConnectionSettings() {
        return connectionSettings;
    }

    public CacheSettings getCacheSettings() {
        return cacheSettings;
    }

    public ExceptionReporting getLoggingSettings() {
        return loggingSettings;
    }

    public SdkSettings getSdkSettings() {
        return sdkSettings;
    }

    public EndpointUrl getServiceSettings() {
        return serviceSettings;
    }

    public ReportSettings getReportSettings() {
        return reportSettings;
    }

    public PrivacySettings getPrivacySettings() {
        return privacySettings;
    }

    public DebugSettings getDebugSettings() {
        return debugSettings;
    }

    public DisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    // Returns the first section, in the order tested here, that is an instance of type, so a type
    // matched by several sections yields the earliest one. For example,
    // findSection(ConfigSection.class) returns adUnitSettings once it is built. These ten fields
    // are the only ones searched. The result is null for a type that matches none of them, and
    // also before createSections has run, because isInstance(null) is false.
    public ConfigSection findSection(@NonNull Class type) {
        if (type.isInstance(adUnitSettings)) {
            return adUnitSettings;
        } else if (type.isInstance(locationSettings)) {
            return locationSettings;
        } else if (type.isInstance(timeoutSettings)) {
            return timeoutSettings;
        } else if (type.isInstance(trackingSettings)) {
            return trackingSettings;
        } else if (type.isInstance(bannerSettings)) {
            return bannerSettings;
        } else if (type.isInstance(geoSettings)) {
            return geoSettings;
        } else if (type.isInstance(interstitialSettings)) {
            return interstitialSettings;
        } else if (type.isInstance(reportSettings)) {
            return reportSettings;
        } else if (type.isInstance(debugSettings)) {
            return debugSettings;
        } else if (type.isInstance(displaySettings)) {
            return displaySettings;
        }
        return null;
    }

    // Two instances are equal when they have the same runtime class, equal keys and pairwise equal
    // sections, with null matching only null. Fields are checked in declaration order, and the
    // method returns false at the first mismatch.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdSettings that = (AdSettings) o;

        if (key != null ? !key.equals(that.key) : that.key != null) {
            return false;
        }
        if (adUnitSettings != null ? !adUnitSettings.equals(that.adUnitSettings)
                : that.adUnitSettings != null) {
            return false;
        }
        if (trackingSettings != null ? !trackingSettings.equals(that.trackingSettings)
                : that.trackingSettings != null) {
            return false;
        }
        if (locationSettings != null ? !locationSettings.equals(that.locationSettings)
                : that.locationSettings != null) {
            return false;
        }
        if (geoSettings != null ? !geoSettings.equals(that.geoSettings)
                : that.geoSettings != null) {
            return false;
        }
        if (timeoutSettings != null ? !timeoutSettings.equals(that.timeoutSettings)
                : that.timeoutSettings != null) {
            return false;
        }
        if (bannerSettings != null ? !bannerSettings.equals(that.bannerSettings)
                : that.bannerSettings != null) {
            return false;
        }
        if (interstitialSettings != null ? !interstitialSettings.equals(that.interstitialSettings)
                : that.interstitialSettings != null) {
            return false;
        }
        if (videoSettings != null ? !videoSettings.equals(that.videoSettings)
                : that.videoSettings != null) {
            return false;
        }
        if (nativeSettings != null ? !nativeSettings.equals(that.nativeSettings)
                : that.nativeSettings != null) {
            return false;
        }
        if (connectionSettings != null ? !connectionSettings.equals(that.connectionSettings)
                : that.connectionSettings != null) {
            return false;
        }
        if (cacheSettings != null ? !cacheSettings.equals(that.cacheSettings)
                : that.cacheSettings != null) {
            return false;
        }
        if (loggingSettings != null ? !loggingSettings.equals(that.loggingSettings)
                : that.loggingSettings != null) {
            return false;
        }
        if (sdkSettings != null ? !sdkSettings.equals(that.sdkSettings)
                : that.sdkSettings != null) {
            return false;
        }
        if (serviceSettings != null ? !serviceSettings.equals(that.serviceSettings)
                : that.serviceSettings != null) {
            return false;
        }
        if (reportSettings != null ? !reportSettings.equals(that.reportSettings)
                : that.reportSettings != null) {
            return false;
        }
        if (privacySettings != null ? !privacySettings.equals(that.privacySettings)
                : that.privacySettings != null) {
            return false;
        }
        if (debugSettings != null ? !debugSettings.equals(that.debugSettings)
                : that.debugSettings != null) {
            return false;
        }
        return displaySettings != null ? displaySettings.equals(that.displaySettings)
                : that.displaySettings == null;

    }

    // Folds each field's hash into the running total with the usual multiply-by-31 step, counting
    // null as 0, so the result depends on field order. For example, a key hash of 2 and a config
    // hash of 3 give 2 * 31 + 3 = 65 before the sections are folded in.
    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (config != null ? config.hashCode() : 0);
        result = 31 * result + (adUnitSettings != null ? adUnitSettings.hashCode() : 0);
        result = 31 * result + (trackingSettings != null ? trackingSettings.hashCode() : 0);
        result = 31 * result + (locationSettings != null ? locationSettings.hashCode() : 0);
        result = 31 * result + (geoSettings != null ? geoSettings.hashCode() : 0);
        result = 31 * result + (timeoutSettings != null ? timeoutSettings.hashCode() : 0);
        result = 31 * result + (bannerSettings != null ? bannerSettings.hashCode() : 0);
        result = 31 * result + (interstitialSettings != null ? interstitialSettings.hashCode() : 0);
        result = 31 * result + (videoSettings != null ? videoSettings.hashCode() : 0);
        result = 31 * result + (nativeSettings != null ? nativeSettings.hashCode() : 0);
        result = 31 * result + (connectionSettings != null ? connectionSettings.hashCode() : 0);
        result = 31 * result + (cacheSettings != null ? cacheSettings.hashCode() : 0);
        result = 31 * result + (loggingSettings != null ? loggingSettings.hashCode() : 0);
        result = 31 * result + (sdkSettings != null ? sdkSettings.hashCode() : 0);
        result = 31 * result + (serviceSettings != null ? serviceSettings.hashCode() : 0);
        result = 31 * result + (reportSettings != null ? reportSettings.hashCode() : 0);
        result = 31 * result + (privacySettings != null ? privacySettings.hashCode() : 0);
        result = 31 * result + (debugSettings != null ? debugSettings.hashCode() : 0);
        result = 31 * result + (displaySettings != null ? displaySettings.hashCode() : 0);
        return result;
    }
}
