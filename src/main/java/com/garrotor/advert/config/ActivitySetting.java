package com.garrotor.advert.config;

import java.util.List;

/**
 * Filter of the "activity" data of the SDK configuration's include and exclude lists.
 */
public final class ActivitySetting extends ListFilter {
    ActivitySetting() {
    }

    ActivitySetting(List<String> includes, List<String> excludes) {
        super(includes, excludes);
    }

    @Override
    String getPrefix() {
        return "activity";
    }

    @Override
    void onEnabled() {
    }
}
