package com.garrotor.advert.d;

/**
 * Writer of {@link EndpointSettings}.
 */
public final class EndpointPrefs extends SettingsWriter {
    static final String CONFIG_URL = "Endpoints.ConfigUrl";
    static final String AD_URL = "Endpoints.AdUrl";

    EndpointPrefs(EditorApi editor) {
        super(editor);
    }

    public EndpointPrefs setConfigUrl(String url) {
        putString(CONFIG_URL, url, false);
        return this;
    }

    public EndpointPrefs setAdUrl(String url) {
        putString(AD_URL, url, false);
        return this;
    }
}
