/*
 * Draws outlined text. The font comes from the SimpleTextView config through ConfigurableTextView,
 * and each draw paints the text twice: first as a stroke in the configured stroke color, then
 * filled in the normal text color on top. The config can also turn on a fixed black shadow.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.Gravity;

import com.belronor.android.framework.settings.skins.SimpleTextView;

public class StrokableTextView extends ConfigurableTextView {
    /**
     * Opaque color that init computes from the config's stroke color.
     */
    private int strokeColor = 0;
    private SimpleTextView config;

    public StrokableTextView(Context context, SimpleTextView config) {
        super(context, config.getCurrentTextFont());
        this.config = config;
        // Runs after the superclass constructor has styled the font; each class's private init is
        // called only by its own constructor.
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        final Paint p = getPaint();
        final int color;
        p.setStyle(Style.STROKE);
        color = getCurrentTextColor();
        // The normal color is saved and then restored for the fill pass, so the fill and later
        // reads of the text color see the normal color.
        setTextColor(strokeColor);
        super.draw(canvas);

        p.setStyle(Style.FILL);
        setTextColor(color);
        super.draw(canvas);
    }

    private void init() {
        setGravity(Gravity.CENTER);
        strokeColor = AbstractWeatherWidget.getColor(config.getStrokeColor().getRgbColor());

        // stroke
        getPaint().setStyle(Style.FILL_AND_STROKE);
        // The config's stroke size sets the outline width in pixels.
        getPaint().setStrokeWidth(config.getStrokeColor().getSize());

        if (config.isWithShadow()) {
            // text shadow
            setShadowLayer(5f, 1f, 1f, Color.BLACK);
        }
    }

}
