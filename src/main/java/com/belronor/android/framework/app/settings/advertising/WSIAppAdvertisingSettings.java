package com.belronor.android.framework.app.settings.advertising;

import android.text.TextUtils;

import com.belronor.android.framework.app.WSIApp;

import java.util.Map;

/**
 * Whether the pages show advertising, and the ad unit of their banners.
 * Values: {@code displayAdvertising}, {@code adUnitId}.
 */
public class WSIAppAdvertisingSettings {

    private final Map<String, String> mValues;

    public WSIAppAdvertisingSettings(WSIApp app, Map<String, String> values) {
        mValues = values;
    }

    public boolean shouldDisplayAdvertising() {
        return Boolean.parseBoolean(mValues.get("displayAdvertising"));
    }

    /**
     * @return the advertising of the pages, null if no ad unit is set
     */
    public Advertising getAdvertising() {
        String adUnitId = mValues.get("adUnitId");
        return TextUtils.isEmpty(adUnitId) ? null : new Advertising(adUnitId);
    }
}
