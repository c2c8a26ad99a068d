/*
 * Shows one temperature as centred text inside a colored block built from a WeatherTextPanel's
 * background color and font. The constructor builds the block through init, which starts the text
 * at the zero-degree string, and updateWithData replaces that text with a number followed by the
 * degree sign.
 */
package com.belronor.android.framework.ui.controlls.weatherwidgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.settings.UISettings;

public class TemperatureWidget extends AbstractWeatherWidget {

    private TextView tempText;

    private WeatherTextPanel tempBlockConfig;

    public TemperatureWidget(Context context, UISettings settings, WeatherTextPanel tempBlockConfig) {
        super(context, settings);
        // Stored before init is called because init reads it, and the base constructor does not
        // run init.
        this.tempBlockConfig = tempBlockConfig;
        init();
    }

    public void updateWithData(int newTemperature) {
        // For example, 21 becomes the text 21 followed by the degree-sign resource; tempText
        // exists once the constructor has run init.
        tempText.setText(newTemperature + getContext().getResources().getString(R.string.degree_sign));
    }

    protected void init() {

        // temperature background
        LinearLayout tempBlock = new LinearLayout(getContext());
        tempBlock.setBackgroundColor(getColor(tempBlockConfig.getBackgroundColor()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // The block and the text both fill their parent, so the background color spans whatever
        // size the widget is given.
        addView(tempBlock, params);

        tempText = new TextView(getContext());
        tempText.setGravity(Gravity.CENTER);
        applyTextFontOptions(tempText, tempBlockConfig.getCurrentTextFont());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        tempBlock.addView(tempText, params1);

        tempText.setText(R.string.zero_degree);

    }

}
