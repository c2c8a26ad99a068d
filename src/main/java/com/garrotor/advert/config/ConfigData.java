package com.garrotor.advert.config;

/**
 * The raw section strings of the SDK configuration, by their key in "configs".
 */
final class ConfigData {
    String locationConfig, batteryConfig, deviceConfig, demographicsConfig, settingsConfig, headingConfig,
            processesConfig, suppDataConfig, viewabilityConfig, refreshConfig, logConfig, reportingConfig,
            proxyConfig, templateBaseUrlConfig, applicationDetailsConfig, generalConfig, integrationDetailsConfig,
            notificationsConfig;
}
