package com.garrotor.advert.d;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * A preference store with its typed writer.
 */
public abstract class TypedPreferences<T extends SettingsWriter> extends PreferenceStore<T> {

    TypedPreferences(@NonNull Context context, Class<T> implClass) {
        super(context, implClass);
    }

    public T getTypedPreferences(@NonNull Context context) {
        return getEditor(context);
    }

    @Override
    protected void onUpgrade(@NonNull Context context, @NonNull SharedPreferences oldPrefs, @NonNull SharedPreferences.Editor oldEditor) {
        migrate(context, oldPrefs, oldEditor);
    }

    @Override
    protected void onCreate(@NonNull Context context) {
    }
}
