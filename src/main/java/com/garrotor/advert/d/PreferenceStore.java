package com.garrotor.advert.d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Store for shared preferences including various encryption utilities and support for storage migrations (upgrades).
 */
abstract class PreferenceStore<T extends SettingsWriter> {

    private static KeyCipher keyCipher;
    private static Map<String, String> keyCache;
    private final Class<? extends T> implClass;

    protected final SharedPreferences prefs;
    private T instance;

    PreferenceStore(@NonNull Context context, Class<? extends T> implClass) {

        if (keyCipher == null) {
            keyCipher = new KeyCipher();
        }

        if (keyCache == null) {
            keyCache = new HashMap<>();
        }

        prefs = context.getSharedPreferences(getStorageName(), Context.MODE_PRIVATE);
        this.implClass = implClass;
        if (needsUpgrade()) {
            upgrade(context);
        }
        saveVersion(context);
    }

    @Nullable
    protected String getString(String key, String def, boolean encrypted) {
        String val = readRaw(key, def);
        if (!TextUtils.isEmpty(val) && !val.equals(def) && encrypted) {
            String value = keyCipher.decrypt(val);
            return value != null ? value : def;
        } else {
            return val;
        }
    }

    @Nullable
    private String readRaw(String key, String def) {
        return prefs.getString(toStoredKey(key), def);
    }

    int getInt(String key, final int def, boolean encrypted) {
        String defaultStringValue = String.valueOf(def);
        String val = readRaw(key, defaultStringValue);
        if (!TextUtils.isEmpty(val) && !val.equals(defaultStringValue)) {
            if (encrypted) {
                val = keyCipher.decrypt(val);
            }
            if (val != null) {
                try {
                    return Integer.parseInt(val);
                } catch (NumberFormatException nfe) {
                    return def;
                }
            }
        }
        return def;
    }

    long getLong(String key, final long def, boolean encrypted) {
        String val = readRaw(key, String.valueOf(def));
        String defaultStringValue = String.valueOf(def);
        if (!TextUtils.isEmpty(val) && !val.equals(defaultStringValue)) {
            if (encrypted) {
                val = keyCipher.decrypt(val);
            }
            if (val != null) {
                try {
                    return Long.parseLong(val);
                } catch (NumberFormatException nfe) {
                    return def;
                }
            }
        }
        return def;
    }

    float getFloat(String key, final float def, boolean encrypted) {
        String val = readRaw(key, String.valueOf(def));
        String defaultStringValue = String.valueOf(def);
        if (!TextUtils.isEmpty(val) && !val.equals(defaultStringValue)) {
            if (encrypted) {
                val = keyCipher.decrypt(val);
            }
            if (val != null) {
                try {
                    return Float.parseFloat(val);
                } catch (NumberFormatException nfe) {
                    return def;
                }
            }
        }
        return def;
    }

    boolean getBoolean(String key, final boolean def, boolean encrypted) {
        String val = readRaw(key, String.valueOf(def));
        String defaultStringValue = String.valueOf(def);
        if (!TextUtils.isEmpty(val) && !val.equals(defaultStringValue)) {
            if (encrypted) {
                val = keyCipher.decrypt(val);
            }
            if (val != null) {
                try {
                    return Boolean.parseBoolean(val);
                } catch (Exception pe) {
                    return def;
                }
            }
        }
        return def;
    }

    boolean contains(String key) {
        return prefs.contains(toStoredKey(key));
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public T getEditor(@NonNull Context c) {
        if (this.instance == null) {
            SettingsEditor<T> editor = new SettingsEditor<>(c, getStorageName(), implClass);
            this.instance = editor.getTarget();
        }
        return this.instance;
    }

    protected void migrate(@NonNull Context c, SharedPreferences oldPrefs, SharedPreferences.Editor editor) {
        T target = getEditor(c);
        Map<String, ?> map = oldPrefs.getAll();
        if (!map.isEmpty()) {
            //delete everything from old prefs
            editor.clear().commit();
            for (Map.Entry<String, ?> e : map.entrySet()) {
                if (e.getKey().equals("v")) {
                    target.putInt("v", ((Integer) e.getValue()).intValue(), true);
                } else {
                    if (e.getValue() instanceof String) {
                        target.putString(e.getKey(), (String) e.getValue(), true);
                    } else if (e.getValue() instanceof Integer) {
                        target.putInt(e.getKey(), ((Integer) e.getValue()).intValue(), true);
                    } else if (e.getValue() instanceof Float) {
                        target.putFloat(e.getKey(), ((Float) e.getValue()).floatValue(), true);
                    } else if (e.getValue() instanceof Long) {
                        target.putLong(e.getKey(), ((Long) e.getValue()).longValue(), true);
                    } else if (e.getValue() instanceof Boolean) {
                        target.putBoolean(e.getKey(), ((Boolean) e.getValue()).booleanValue(), true);
                    }
                }
            }
            target.commitNow();
        }
    }

    public int getVersion() {
        return getInt("v", -1, false);
    }

    public void saveVersion(@NonNull Context context) {
        T target = getEditor(context);
        target.putInt("v", getCurrentVersion(), false).applyAsync();
    }

    @Nullable
    static String toStoredKey(String input) {
        String value;
        if ("v".equals(input)) {
            value = "v";
        } else {
            value = keyCache.get(input);
            if (value == null) {
                value = keyCipher.encrypt(input);
                if (value != null) {
                    cacheKey(input, value);
                }
            }
        }
        return value;
    }

    @Nullable
    static String fromStoredKey(@Nullable String input) {
        String value;
        if ("v".equals(input)) {
            value = "v";
        } else {
            value = null;
            if (input != null) {
                for (Map.Entry<String, String> e : keyCache.entrySet()) {
                    if (input.equals(e.getValue())) {
                        value = e.getKey();
                        break;
                    }
                }
            }
            if (value == null) {
                value = keyCipher.decrypt(input);
                if (value != null) {
                    cacheKey(value, input);
                }
            }
        }
        return value;
    }

    private static void cacheKey(@NonNull String plainValueKey, @NonNull String encryptedValueKey) {
        if (!keyCache.containsKey(plainValueKey)) {
            keyCache.put(plainValueKey, encryptedValueKey);
        }
    }

    /**
     * Get whether the preference file needs to be upgraded.
     */
    public boolean needsUpgrade() {
        return getVersion() < getCurrentVersion();
    }

    /**
     * Upgrade the preferences storage from an older version, if necessary.
     */
    @SuppressLint("ApplySharedPref")
    public void upgrade(@NonNull Context context) {
        if (getVersion() < 17) {
            SharedPreferences oldPrefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor oldEditor = oldPrefs.edit();
            if (getPrefsName().equals("DemographicsData")) {
                oldEditor.clear().commit();
            }
            onUpgrade(context, oldPrefs, oldEditor);
        }
    }

    private int getCurrentVersion() {
        return 22;
    }

    abstract String getStorageName();

    abstract String getPrefsName();

    protected abstract void onUpgrade(@NonNull Context context, @NonNull SharedPreferences oldPrefs, @NonNull SharedPreferences.Editor oldEditor);

    protected abstract void onCreate(@NonNull Context context);

    static class SettingsEditor<T extends SettingsWriter> implements EditorApi {

        //Created by reflection, with this editor passed to its constructor
        private final T target;

        private final SharedPreferences.Editor editor;

        @Override
        public EditorApi remove(String key) {
            return removeKey(key);
        }

        @Override
        public EditorApi putFloat(String key, float value, boolean encrypted) {
            return writeFloat(key, value, encrypted);
        }

        @Override
        public EditorApi putInt(String key, int value, boolean encrypted) {
            return writeInt(key, value, encrypted);
        }

        @Override
        public EditorApi putLong(String key, long value, boolean encrypted) {
            return writeLong(key, value, encrypted);
        }

        @Override
        public EditorApi putString(String key, String value, boolean encrypted) {
            return writeString(key, value, encrypted);
        }

        @Override
        public EditorApi putBoolean(String key, boolean value, boolean encrypted) {
            return writeBoolean(key, value, encrypted);
        }

        @Override
        public EditorApi clearAll() {
            return clear();
        }

        @Override
        public EditorApi applyAsync() {
            return apply();
        }

        @Override
        public EditorApi commitNow() {
            return commit2();
        }

        @SuppressLint("CommitPrefEdits")
        SettingsEditor(@NonNull Context context, @NonNull String storageName, Class<? extends T> implClass) {
            SettingsWriter sw = null;
            try {
                sw = implClass.getDeclaredConstructor(EditorApi.class).newInstance(this);
            } catch (Exception e) {
                // target stays null if the class cannot be created
            }
            this.target = (T) sw;
            editor = context.getSharedPreferences(storageName, Context.MODE_PRIVATE).edit();
        }

        T getTarget() {
            return target;
        }

        public SettingsEditor<T> commit2() {
            editor.commit();
            return this;
        }

        public SettingsEditor<T> apply() {
            editor.apply();
            return this;
        }

        public SettingsEditor<T> clear() {
            editor.clear();
            return this;
        }

        public SettingsEditor<T> removeKey(String key) {
            editor.remove(toStoredKey(key));
            return this;
        }

        private void putRawString(String key, String val, boolean encrypted) {
            if (keyCipher != null) {
                editor.putString(toStoredKey(key), encrypted ? keyCipher.encrypt(val) : val);
            }
        }

        public SettingsEditor<T> writeString(String key, String value, boolean encrypted) {
            putRawString(key, value, encrypted);
            return this;
        }

        public SettingsEditor<T> writeInt(String key, int value, boolean encrypted) {
            putRawString(key, String.valueOf(value), encrypted);
            return this;
        }

        public SettingsEditor<T> writeLong(String key, long value, boolean encrypted) {
            putRawString(key, String.valueOf(value), encrypted);
            return this;
        }

        public SettingsEditor<T> writeFloat(String key, float value, boolean encrypted) {
            putRawString(key, String.valueOf(value), encrypted);
            return this;
        }

        public SettingsEditor<T> writeBoolean(String key, boolean value, boolean encrypted) {
            putRawString(key, String.valueOf(value), encrypted);
            return this;
        }
    }

}
