package com.belronor.wxlib.map.settings.features;

public enum FeatureStatus {
    ENABLED, DISABLED
}
