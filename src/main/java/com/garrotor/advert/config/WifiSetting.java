package com.garrotor.advert.config;

import java.util.List;

/**
 * Filter of the "wifi" data of the SDK configuration's include and exclude lists.
 */
public final class WifiSetting extends ListFilter {
    WifiSetting() {
    }

    WifiSetting(List<String> includes, List<String> excludes) {
        super(includes, excludes);
    }

    @Override
    String getPrefix() {
        return "wifi";
    }

    @Override
    void onEnabled() {
    }
}
