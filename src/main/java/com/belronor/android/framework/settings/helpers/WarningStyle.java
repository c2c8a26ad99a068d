package com.belronor.android.framework.settings.helpers;

/**
 * How the areas of a watch/warning type are drawn on the map.
 */
public class WarningStyle {

    public final boolean drawFilled;
    public final boolean drawOutlined;
    public final int fillColor;
    public final int outlineColor;
    public final int outlineThickness;

    public WarningStyle(boolean drawFilled, boolean drawOutlined, int fillColor, int outlineColor,
            int outlineThickness) {
        this.drawFilled = drawFilled;
        this.drawOutlined = drawOutlined;
        this.fillColor = fillColor;
        this.outlineColor = outlineColor;
        this.outlineThickness = outlineThickness;
    }

    public boolean isDrawable() {
        return drawFilled || drawOutlined;
    }
}
