package com.garrotor.advert.config;

import java.util.List;

/**
 * Filter of the "sensor" data of the SDK configuration's include and exclude lists.
 */
public final class SensorSetting extends ListFilter {
    SensorSetting() {
    }

    SensorSetting(List<String> includes, List<String> excludes) {
        super(includes, excludes);
    }

    @Override
    String getPrefix() {
        return "sensor";
    }

    @Override
    void onEnabled() {
    }
}
