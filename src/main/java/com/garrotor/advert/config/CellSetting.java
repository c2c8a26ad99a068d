package com.garrotor.advert.config;

import java.util.List;

/**
 * Filter of the "cell" data of the SDK configuration's include and exclude lists.
 */
public final class CellSetting extends ListFilter {
    CellSetting() {
    }

    CellSetting(List<String> includes, List<String> excludes) {
        super(includes, excludes);
    }

    @Override
    String getPrefix() {
        return "cell";
    }

    @Override
    void onEnabled() {
    }
}
