package com.garrotor.advert.d;

/**
 * Typed writer of one preference store; the stores create their writer by reflection with its editor.
 */
public class SettingsWriter {
    private final EditorApi editor;

    SettingsWriter(EditorApi editor) {
        this.editor = editor;
    }

    public EditorApi putInt(String key, int value, boolean encrypted) {
        return editor.putInt(key, value, encrypted);
    }

    public EditorApi putString(String key, String value, boolean encrypted) {
        return editor.putString(key, value, encrypted);
    }

    public EditorApi putFloat(String key, float value, boolean encrypted) {
        return editor.putFloat(key, value, encrypted);
    }

    public EditorApi putLong(String key, long value, boolean encrypted) {
        return editor.putLong(key, value, encrypted);
    }

    public EditorApi putBoolean(String key, boolean value, boolean encrypted) {
        return editor.putBoolean(key, value, encrypted);
    }

    public EditorApi commitNow() {
        return editor.commitNow();
    }

    public EditorApi applyAsync() {
        return editor.applyAsync();
    }
}
