/*
 * Creates a TextView styled from a TextFont: the typeface name and style, size and color are
 * applied once at construction, and the font settings are kept for getFontOptions.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.belronor.android.framework.settings.skins.FontTypeFace;
import com.belronor.android.framework.settings.skins.TextFont;

public class ConfigurableTextView extends TextView {
    private TextFont fontOptions;

    public ConfigurableTextView(Context context, TextFont fontOptions) {
        super(context);

        this.fontOptions = fontOptions;
        init();
    }

    /**
     * Private, so a subclass's own init does not replace it; this constructor always runs it.
     */
    private void init() {
        setTypeface(Typeface.create(fontOptions.getName(), FontTypeFace.getTypeFromString(fontOptions.getTypeface())
                .getType()));
        // The one-argument setTextSize treats the size as scaled pixels.
        setTextSize(fontOptions.getSize());
        setTextColor(AbstractWeatherWidget.getColor(fontOptions.getColor()));
    }

    public TextFont getFontOptions() {
        return fontOptions;
    }
}
