package com.garrotor.advert.config;

import java.util.List;

/**
 * Filter of the "geofence" data of the SDK configuration's include and exclude lists.
 */
public final class GeofenceSetting extends ListFilter {
    GeofenceSetting() {
    }

    GeofenceSetting(List<String> includes, List<String> excludes) {
        super(includes, excludes);
    }

    @Override
    String getPrefix() {
        return "geofence";
    }

    @Override
    void onEnabled() {
    }
}
