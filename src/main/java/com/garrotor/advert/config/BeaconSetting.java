package com.garrotor.advert.config;

import java.util.List;

/**
 * Filter of the "beacon" data of the SDK configuration's include and exclude lists.
 */
public final class BeaconSetting extends ListFilter {
    BeaconSetting() {
    }

    BeaconSetting(List<String> includes, List<String> excludes) {
        super(includes, excludes);
    }

    @Override
    String getPrefix() {
        return "beacon";
    }

    @Override
    void onEnabled() {
    }
}
