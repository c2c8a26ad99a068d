package com.belronor.android.framework.app.ui;

import android.support.v7.app.AppCompatActivity;
import android.text.style.TypefaceSpan;

/**
 * The base of the application's master activities. Of it this build has the application's font, which the root
 * views set their texts in.
 */
public abstract class WSIAppFragmentActivity extends AppCompatActivity {

    private static final String APP_FONT_FAMILY = "sans-serif-medium";

    /**
     * @param fontFamily the family of the font, null for the application's
     * @return a span that sets a text in the font
     */
    public static TypefaceSpan getAppFont(String fontFamily) {
        return new TypefaceSpan(fontFamily != null ? fontFamily : APP_FONT_FAMILY);
    }
}
