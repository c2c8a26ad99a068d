package com.belronor.android.framework.app.settings.skin;

/**
 * The skin of the scrolling theme: whether the home page shows the tabs, the tabs' colours when selected and not,
 * and the background of the corporate logo.
 */
public class SkinScroll {

    /**
     * A value of the skin.
     */
    public static final class Value<T> {
        public final T value;

        Value(T value) {
            this.value = value;
        }
    }

    public final Value<Boolean> homeShowTabs;
    public final Value<Integer> tabSelectedColor;
    public final Value<Integer> tabUnselectedColor;
    public final Value<Integer> corporateLogoBackgroundColor;

    public SkinScroll(boolean homeShowTabs, int tabSelectedColor, int tabUnselectedColor,
                      int corporateLogoBackgroundColor) {
        this.homeShowTabs = new Value<Boolean>(homeShowTabs);
        this.tabSelectedColor = new Value<Integer>(tabSelectedColor);
        this.tabUnselectedColor = new Value<Integer>(tabUnselectedColor);
        this.corporateLogoBackgroundColor = new Value<Integer>(corporateLogoBackgroundColor);
    }
}
