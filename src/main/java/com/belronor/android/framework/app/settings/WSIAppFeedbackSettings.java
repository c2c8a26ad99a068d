package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.app.WSIApp;

import java.util.Map;

/**
 * Where the user's feedback goes: UserVoice's "report a problem" and an e-mail address.
 * Values: {@code userVoiceEnabled}, {@code emailName}, {@code emailAddress}, {@code emailDescription}.
 */
public class WSIAppFeedbackSettings {

    private final Map<String, String> mValues;

    public WSIAppFeedbackSettings(WSIApp app, Map<String, String> values) {
        mValues = values;
    }

    public boolean isUserVoiceEnabled() {
        return Boolean.parseBoolean(mValues.get("userVoiceEnabled"));
    }

    public String getEmailName() {
        return mValues.get("emailName");
    }

    public String getEmailAddress() {
        return mValues.get("emailAddress");
    }

    public String getEmailDescription() {
        return mValues.get("emailDescription");
    }
}
