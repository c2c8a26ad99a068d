package com.garrotor.advert.config;

import java.util.List;

/**
 * Filter of the "gps" data of the SDK configuration's include and exclude lists.
 */
public final class GpsSetting extends ListFilter {
    GpsSetting() {
    }

    GpsSetting(List<String> includes, List<String> excludes) {
        super(includes, excludes);
    }

    @Override
    String getPrefix() {
        return "gps";
    }

    @Override
    void onEnabled() {
    }
}
