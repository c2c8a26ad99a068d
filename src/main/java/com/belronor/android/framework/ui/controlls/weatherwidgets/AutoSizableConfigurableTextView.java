/*
 * Shrinks a text view's font one pixel at a time until its text fits on one line, and starts again
 * from the original size whenever the text changes.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets;

import android.content.Context;
import android.util.TypedValue;

import com.belronor.android.framework.settings.skins.TextFont;

public class AutoSizableConfigurableTextView extends ConfigurableTextView {

    private CharSequence previousText;
    /**
     * The size from the font settings at construction, in pixels as getTextSize returns it; each
     * new text starts from this size.
     */
    private float fontSize;

    public AutoSizableConfigurableTextView(Context context, TextFont fontOptions) {
        super(context, fontOptions);
        fontSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Resetting to the full size first keeps a size shrunk for earlier text from carrying
        // over.
        if (!getText().equals(previousText)) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if ((getText() != null) && !"".equals(getText()) && (getLineCount() != 0)
                && !getText().equals(previousText)) {
            previousText = getText();
            int i = 1;
            // shrink the font until the text fits in a single line
            while (getLineCount() > 1 && i < fontSize) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize - i);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                i++;
            }
        }
    }
}
