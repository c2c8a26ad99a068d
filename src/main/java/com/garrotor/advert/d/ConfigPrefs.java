package com.garrotor.advert.d;

/**
 * Writer of {@link ConfigSettings}.
 */
public final class ConfigPrefs extends SettingsWriter {
    ConfigPrefs(EditorApi editor) {
        super(editor);
    }

    EditorApi setNextSequenceId(int nextId) {
        return putString("ConfigurationRequest.Settings.SequenceIdInfo", ConfigSettings.formatSequenceInfo(nextId), true);
    }

    public EditorApi setLastConfigCall(long time) {
        return putLong("ConfigurationRequest.LastConfigCall", time, true);
    }

    /**
     * Stores the raw configuration.
     */
    public ConfigPrefs putString(String configJson) {
        putString("ConfigurationRequest.Settings.ResultKey", configJson, true);
        return this;
    }

    public void apply() {
        applyAsync();
    }
}
