package com.garrotor.advert.config;

import java.util.List;

/**
 * Filter of the "network" data of the SDK configuration's include and exclude lists.
 */
public final class NetworkSetting extends ListFilter {
    NetworkSetting() {
    }

    NetworkSetting(List<String> includes, List<String> excludes) {
        super(includes, excludes);
    }

    @Override
    String getPrefix() {
        return "network";
    }

    @Override
    void onEnabled() {
    }
}
