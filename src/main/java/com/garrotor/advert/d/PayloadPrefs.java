package com.garrotor.advert.d;

/**
 * Writer of {@link PayloadSettings}.
 */
public final class PayloadPrefs extends SettingsWriter {
    PayloadPrefs(EditorApi editor) {
        super(editor);
    }
}
