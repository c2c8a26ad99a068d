package com.belronor.android.framework.app.settings.skin;

/**
 * The colours of a bar: its background and its text.
 */
public class SkinHeader {

    public final int color;
    public final int textColor;

    public SkinHeader(int color, int textColor) {
        this.color = color;
        this.textColor = textColor;
    }
}
