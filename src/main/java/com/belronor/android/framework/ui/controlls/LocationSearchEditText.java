package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The location search box: an {@link EditText} that lets its owner see the keys before the
 * input method does (e.g. Back, which else only hides the soft keyboard).
 */
public class LocationSearchEditText extends EditText {

    private OnKeyListener onKeyPreImeListener;

    public LocationSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param listener is asked first about each key event that comes before the input method
     */
    public void setOnKeyPreImeListener(OnKeyListener listener) {
        onKeyPreImeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (onKeyPreImeListener != null && onKeyPreImeListener.onKey(this, keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
