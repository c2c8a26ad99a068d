package com.garrotor.advert.config;

/**
 * Viewability measurement of the ad web views: "avid", "moat" (default on), "gating_required" (default off)
 * and "gating_fallback" (default on).
 */
public final class NativeSettings extends Setting {
    private boolean avidEnabled, moatEnabled, gatingRequired, gatingFallbackAllowed;

    NativeSettings(String config) {
        super(config);
    }

    @Override
    void parse(String config) {
        avidEnabled = PropertyParser.getBoolean(config, "avid", true);
        moatEnabled = PropertyParser.getBoolean(config, "moat", true);
        gatingRequired = PropertyParser.getBoolean(config, "gating_required", false);
        gatingFallbackAllowed = PropertyParser.getBoolean(config, "gating_fallback", true);
    }

    public boolean isAvidEnabled() {
        return avidEnabled;
    }

    public boolean isMoatEnabled() {
        return moatEnabled;
    }

    public boolean isGatingRequired() {
        return gatingRequired;
    }

    public boolean isGatingFallbackAllowed() {
        return gatingFallbackAllowed;
    }
}
