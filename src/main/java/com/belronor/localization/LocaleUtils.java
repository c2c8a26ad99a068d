package com.belronor.localization;

import android.content.Context;

import java.util.Locale;
import java.util.Map;

/**
 * Picks the name of the device's language from localized names.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * @param context the context whose locale is used, null for the default locale
     * @param localizedNames names by language code; the null key holds the name for any language
     * @param defaultName the name when none is given for the language
     */
    public static String getName(Context context, Map<String, String> localizedNames, String defaultName) {
        Locale locale = (context != null) ? context.getResources().getConfiguration().getLocales().get(0)
                : Locale.getDefault();
        String name = localizedNames.get(locale.getLanguage());
        if (name == null) {
            name = localizedNames.get(null);
        }
        return (name != null) ? name : defaultName;
    }
}
