package com.garrotor.advert.config;

import java.util.List;

/**
 * Filter of the "bluetooth" data of the SDK configuration's include and exclude lists.
 */
public final class BluetoothSetting extends ListFilter {
    BluetoothSetting() {
    }

    BluetoothSetting(List<String> includes, List<String> excludes) {
        super(includes, excludes);
    }

    @Override
    String getPrefix() {
        return "bluetooth";
    }

    @Override
    void onEnabled() {
    }
}
