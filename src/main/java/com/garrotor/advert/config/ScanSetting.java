package com.garrotor.advert.config;

import java.util.List;

/**
 * Filter of the "scan" data of the SDK configuration's include and exclude lists.
 */
public final class ScanSetting extends ListFilter {
    ScanSetting() {
    }

    ScanSetting(List<String> includes, List<String> excludes) {
        super(includes, excludes);
    }

    @Override
    String getPrefix() {
        return "scan";
    }

    @Override
    void onEnabled() {
    }
}
