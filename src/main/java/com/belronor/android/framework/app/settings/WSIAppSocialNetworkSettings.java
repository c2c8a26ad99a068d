package com.belronor.android.framework.app.settings;

import android.text.TextUtils;

import com.belronor.android.framework.app.WSIApp;

import java.util.Map;

/**
 * What the shared pictures carry: the signature under them, and whether the app is set up for Facebook (it has a
 * Facebook app id). Values: {@code socialActivitySignature}, {@code facebookAppId}.
 */
public class WSIAppSocialNetworkSettings {

    private final Map<String, String> mValues;

    public WSIAppSocialNetworkSettings(WSIApp app, Map<String, String> values) {
        mValues = values;
    }

    public String getSocialActivitySignature() {
        return mValues.get("socialActivitySignature");
    }

    public boolean isFacebookInitialized() {
        return !TextUtils.isEmpty(mValues.get("facebookAppId"));
    }
}
