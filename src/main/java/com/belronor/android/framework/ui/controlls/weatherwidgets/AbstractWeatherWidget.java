/*
 * Provides a LinearLayout base for weather widgets that holds their UISettings. It also offers
 * static helpers that turn skin settings into view styling: converting a skin color to an Android
 * color, applying a text font, adding a fixed black shadow and drawing a stroke. TemperatureWidget
 * and OneDayPanel use these helpers when they build their child views.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronor.android.framework.settings.skins.FontTypeFace;
import com.belronor.android.framework.settings.skins.RGBColor;
import com.belronor.android.framework.settings.skins.StrokeColor;
import com.belronor.android.framework.settings.skins.TextFont;
import com.belronor.android.framework.ui.settings.UISettings;

public abstract class AbstractWeatherWidget extends LinearLayout {

    private UISettings settings;

    /**
     * Builds an opaque color from the red, green and blue parts, with alpha always full.
     */
    public static int getColor(RGBColor c) {
        return Color.rgb(c.getRed(), c.getGreen(), c.getBlue());
    }

    public static void applyShadowToText(TextView text) {
        text.setShadowLayer(5.0f, 1.0f, 1.0f, Color.BLACK);
    }

    public static void applyTextFontOptions(TextView text, TextFont font) {
        text.setTypeface(Typeface.create(font.getName(), FontTypeFace.getTypeFromString(font.getTypeface()).getType()));
        text.setTextSize(font.getSize());
        text.setTextColor(getColor(font.getColor()));
    }

    /**
     * Draws a border by painting the group's background in the stroke color and padding only the
     * chosen sides by the stroke size; children with their own backgrounds cover the interior, so
     * the color shows only at those edges. For example, size 2 with only left true gives a 2-pixel
     * line on the left.
     */
    public static void applyStrokeOptions(ViewGroup v, StrokeColor stroke, boolean left, boolean top, boolean right,
            boolean bottom) {
        v.setBackgroundColor(getColor(stroke.getRgbColor()));
        int p = stroke.getSize();
        v.setPadding(left ? p : 0, top ? p : 0, right ? p : 0, bottom ? p : 0);
    }

    public AbstractWeatherWidget(Context context, UISettings settings) {
        super(context);
        this.settings = settings;
    }

    /**
     * Empty hook; the base constructor does not call it, so a subclass that overrides it must call
     * it itself once its own fields are set, as TemperatureWidget does.
     */
    protected void init() {
    }

    public UISettings getSettings() {
        return settings;
    }

    public void setSettings(UISettings settings) {
        this.settings = settings;
    }
}
