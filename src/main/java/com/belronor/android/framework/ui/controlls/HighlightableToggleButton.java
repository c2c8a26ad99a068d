package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.elvitor.android.weather.R;

/**
 * A {@link ToggleButton} that displays two different backgrounds for two button states. In case of
 * missing second background the button works as {@link ToggleButton}
 *
 */
public class HighlightableToggleButton extends ToggleButton {

    /**
     * The superclass constructor can call the overridden setChecked before these initializers run,
     * while both fields are still 0. The setBackground call at the end of the constructor then
     * applies the real resources.
     */
    private int passiveBackgrpundResource = -1;
    private int activeBackgroundResource = -1;

    /**
     * Constructs new {@link HighlightableToggleButton} using passed parameters
     *
     * @param context a view context
     * @param attrs a button attributes
     */
    public HighlightableToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedAarray = context.obtainStyledAttributes(attrs,
                R.styleable.HighlightableToggleButton);
        // Index 0 holds the passive background, index 1 the active one
        passiveBackgrpundResource = typedAarray.getResourceId(0, 0);
        // Without a second background, active defaults to passive, so both states look the same.
        activeBackgroundResource = typedAarray.getResourceId(1,
                passiveBackgrpundResource);
        setBackground(isChecked());
    }

    @Override
    public boolean performClick() {
        // This uses the state before the toggle. super.performClick toggles through the overridden
        // setChecked, which sets the final background.
        setBackground(isChecked());

        return super.performClick();
    }

    private void setBackground(boolean isChecked) {
        if (isChecked) {
            setBackgroundResource(activeBackgroundResource);
        } else {
            setBackgroundResource(passiveBackgrpundResource);
        }
    }

    @Override
    public void setChecked(boolean val) {
        super.setChecked(val);
        setBackground(val);
    }

}
